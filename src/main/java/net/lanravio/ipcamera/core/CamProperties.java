/*
 * Reads four numeric camera properties over HTTP. init() builds a get_properties.cgi URL from the
 * resolved temp_ip and temp_port and the credentials, then fetches and parses it on a background
 * thread. It returns at once, so the public fields hold 0 or their earlier values until that
 * thread finishes.
 */
package net.lanravio.ipcamera.core;

import com.lanravio.ipcamera.IPCamera;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanravio.ipcamera.utils.LibcMisc;

public class CamProperties
{
	private IPCamera	camera;
	
	public int temperature;	//温度
	public int humidity;	//湿度
	public int ptz;
	
	public int brightness_min;

	public CamProperties(IPCamera camera)
	{
		this.camera = camera;
	}

	public void init()
	{
		final String sUrl = "http://" +
				camera.temp_ip + ":" + camera.temp_port +
				"/get_properties.cgi?temperature=&humidity=&ptz=&brightness_min=" +
				"&user=" + camera.user +
				"&pwd=" + camera.pwd;
		
		new Thread()
		{

			@Override
			public void run()
			{
				try
				{
					String result = LibcMisc.getHtml(sUrl);
					
					System.out.println("result >>>>>>>>>>"+result);
					
					// The lazy group stops at the first semicolon, so 'humidity=55;' gives 55; a
					// missing key leaves its field unchanged, while a non-number throws and skips
					// the keys parsed after it.
					Pattern p = Pattern.compile("humidity=(.+?);");//正则表达式
					Matcher m = p.matcher(result);//String为源字符串
					if (m.find())
					{
						humidity = Integer.parseInt(m.group(1));
					}
					
					p = Pattern.compile("temperature=(.+?);");//正则表达式
					m = p.matcher(result);//String为源字符串
					if (m.find())
					{
						temperature = Integer.parseInt(m.group(1));
					}
	
					p = Pattern.compile("ptz=(.+?);");//正则表达式
					m = p.matcher(result);//String为源字符串
					if (m.find())
					{
						ptz = Integer.parseInt(m.group(1));
					}
					
					p = Pattern.compile("brightness_min=(.+?);");
					m = p.matcher(result);
					if (m.find())
					{
						brightness_min = Integer.parseInt(m.group(1));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
		}.start();
	}
}
