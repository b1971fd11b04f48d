#!/bin/sh
# Builds the libmpeg4 stand-in (mpeg4.c, on FFmpeg) into OUTDIR/libmpeg4.so.
# Needs gcc, pkg-config and libavcodec-dev libavformat-dev libswscale-dev libavutil-dev.
set -e
out=${1:?usage: build.sh OUTDIR}
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O2 -o "$out/libmpeg4.so" "$(dirname "$0")/mpeg4.c" \
	-I"$jdk/include" -I"$jdk/include/linux" \
	$(pkg-config --cflags --libs libavformat libavcodec libswscale libavutil)
