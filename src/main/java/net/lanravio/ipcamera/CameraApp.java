/*
 * Keeps the application-wide camera registry. The saved list is parsed from config.txt in private
 * storage at startup, and each camera is also sorted into online, offline and alarm queues. Camera
 * status and alarm notifications from IPCamera objects update those queues, start or pause the
 * alarm sound, and are re-posted as AppCameraListChanged for observers. Adding or deleting a
 * camera changes cameraList and the queues together, then rewrites the whole file as XML through
 * saveConfig.
 */
package net.lanravio.ipcamera;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.lanravio.ipcamera.IPCamera;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.lanravio.ipcamera.core.CameraContants.CAMERA_ALARM;
import net.lanravio.ipcamera.core.CameraContants.CAMERA_STATUS;
import net.lanravio.ipcamera.core.ConfigContentHandler;
import net.lanravio.ipcamera.utils.NSNotification;
import net.lanravio.ipcamera.utils.NSNotificationCenter;
import net.lanravio.ipcamera.utils.NSSelector;
import net.lanravio.ipcamera.utils.SoundPlayer;

import org.xmlpull.v1.XmlSerializer;

public class CameraApp extends Application {
    public final static String AppCameraListChanged = "AppCameraListChanged";
	private final String strConfigFileName = "config.txt";
	/**
	 * Status queues filled by the notification handlers and addCamera; cameraTempList is kept
	 * apart, and produceConfig never writes it.
	 */
	public Queue<IPCamera> cameraAlarmList = new ConcurrentLinkedQueue<IPCamera>();
	public Queue<IPCamera> cameraOnlineList = new ConcurrentLinkedQueue<IPCamera>();
	public Queue<IPCamera> cameraOfflineList = new ConcurrentLinkedQueue<IPCamera>();
	public Queue<IPCamera> cameraTempList = new ConcurrentLinkedQueue<IPCamera>();
	public List<IPCamera> cameraList = new ArrayList<IPCamera>();
		
	@Override
	public void onCreate() {
		super.onCreate();
		
		addObserver();
		
		try{
			FileInputStream os = this.openFileInput(strConfigFileName);
			// If config.txt does not exist yet, openFileInput throws FileNotFoundException and
			// cameraList stays the empty ArrayList; parse failures are absorbed inside readConfig.
			cameraList = readConfig(os);
		}catch(IOException ex){
			ex.printStackTrace();
			Log.e("CameraApp.onCreate", "OpenFileInput");
		}
	}
	
	private void addObserver(){
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();		
		nc.addObserver(this, new NSSelector("cameraStatusChanged"), "IPCamera_Camera_Status_Changed_Notification", null);		
		nc.addObserver(this, new NSSelector("cameraAlarmStatusChanged"), "IPCamera_Monitored_Status_Changed_Notification", null);				
	}
	
	public void cameraStatusChanged(NSNotification note){		
		IPCamera camera = (IPCamera) note.object();	
		if(this.cameraList.contains(camera)){
			// Cameras not in cameraList, and the transient VERIFYING and CONNECTING states, change
			// nothing and post nothing.
			if(camera.camera_status != CAMERA_STATUS.VERIFYING && camera.camera_status != CAMERA_STATUS.CONNECTING){
				if(camera.camera_status == CAMERA_STATUS.CONNECTED){
					if(cameraOfflineList.contains(camera)) {
						cameraOfflineList.remove(camera);
					}
					
					if(!cameraOnlineList.contains(camera)) {
						cameraOnlineList.add(camera);
					}
				}
				else{				    
					if(!cameraOfflineList.contains(camera)) {
						cameraOfflineList.add(camera);
					}
					
					if(cameraOnlineList.contains(camera)) {
						cameraOnlineList.remove(camera);
					}
					
					if(cameraAlarmList.contains(camera)) {
						cameraAlarmList.remove(camera);
					}
				}
				
			    NSNotificationCenter.defaultCenter().postNotification(AppCameraListChanged, camera);							
			}
		}
	}
	
	public void cameraAlarmStatusChanged(NSNotification note){
		IPCamera camera = (IPCamera) note.object();
		alarmStatusChangedHandler(camera);
		monitorAlarm(camera);
	}
	
	private void monitorAlarm(IPCamera camera){
	    System.out.println(camera.alarm_status.toString());
		// Only these two states act: ALARM_NONE from any camera pauses the shared player, sound
		// detection initialises and starts it, and other alarm kinds leave it as it is.
		if (camera.alarm_status == CAMERA_ALARM.ALARM_NONE) {
	        SoundPlayer.pauseMusic();
		}else if(camera.alarm_status == CAMERA_ALARM.ALARM_SOUND_DETECT){
			SoundPlayer.init(this);
			SoundPlayer.startMusic();
		}
	}
	
	private void alarmStatusChangedHandler(IPCamera camera) {
		if(cameraList.contains(camera)){
			// An alarm moves the camera from online to alarm, and ALARM_NONE moves it back to
			// online whatever its connection status.
			if(camera.alarm_status == CAMERA_ALARM.ALARM_NONE){
				if(!cameraOnlineList.contains(camera)) {
					cameraOnlineList.add(camera);
				}
				
				if(cameraAlarmList.contains(camera)) {
					cameraAlarmList.remove(camera);
				}
			}else{
				if(!cameraAlarmList.contains(camera)) {
					cameraAlarmList.add(camera);
				}
				
				if(cameraOnlineList.contains(camera)) {
					cameraOnlineList.remove(camera);
				}
			}
						
		    NSNotificationCenter.defaultCenter().postNotification(AppCameraListChanged, camera);			
		}
	}

	public boolean addTempCamera(IPCamera camera){
		cameraTempList.add(camera);
		Log.e("TEMP CAMERA", "add a new " + camera.name + camera.toString());
		// Always reports success, and the queue is not checked for duplicates first.
		return true;
	}
	
	public void deleteTempCamera(IPCamera camera){
		cameraTempList.remove(camera);	
		Log.e("TEMP CAMERA", "delete a new " + camera.name + camera.toString());
	}
	
	public void deleteCamera(IPCamera camera){
		// The connection is stopped before the camera leaves every collection, then config.txt is
		// rewritten without it.
		camera.stop_connect();
		removeCamera(camera);
		saveConfig();
	}
	
	public void removeCamera(IPCamera camera) {
		
		try {
			// remove on a collection that lacks the camera just returns false, so each collection
			// is cleared independently.
			cameraAlarmList.remove(camera);
			cameraOnlineList.remove(camera);
			cameraOfflineList.remove(camera);
			cameraList.remove(camera);
		}catch (Exception e) {
			Log.e("CameraApp addCamera", "catch error!");
			e.printStackTrace();
		}
	}

	public boolean addCamera(IPCamera camera){
		// An equal camera already listed makes this return false without saving.
		if(!cameraList.contains(camera)){	
			// replace an existing camera with the same host (no identity) or the same identity
			if (camera.get_identity().equals("")) {
				int listSize = cameraList.size();
				// Only the first match is replaced; breaking right after the removal keeps the
				// cached listSize from indexing past the shrunk list.
				for(int i = 0; i < listSize; i ++) {
					IPCamera tempCamera = cameraList.get(i);
					if (tempCamera.get_host().equals(camera.get_host())) {
						tempCamera.stop_connect();
						removeCamera(tempCamera);
						break;
					}
				}
			}else {
				int listSize = cameraList.size();
				for(int i = 0; i < listSize; i ++) {
					IPCamera tempCamera = cameraList.get(i);
					if (tempCamera.get_identity().equals(camera.get_identity())) {
						tempCamera.stop_connect();
						removeCamera(tempCamera);
						break;
					}
				}
			}
			
			cameraList.add(camera);
			// A connected camera also goes through the alarm handler, which may move it straight
			// from online to alarm.
			if(camera.camera_status == CAMERA_STATUS.CONNECTED){
				cameraOnlineList.add(camera);
				alarmStatusChangedHandler(camera);
			}else{
				cameraOfflineList.add(camera);
			}
			
		    // Posted with no camera object, unlike the per-camera status updates.
		    NSNotificationCenter.defaultCenter().postNotification(AppCameraListChanged, null);				    		  			
		    saveConfig();
		
		    return true;
		}
		
		return false;
	}
	
	public void saveConfig(){
		// MODE_PRIVATE replaces the previous file. IO errors are only printed, but a
		// RuntimeException from produceConfig is not caught here and reaches the caller.
		try (FileOutputStream os = this.openFileOutput(strConfigFileName, Context.MODE_PRIVATE)) {
        
			OutputStreamWriter outWriter = new OutputStreamWriter(os,"UTF-8");
			String content = produceConfig();
			outWriter.write(content);
			outWriter.flush();
			outWriter.close();
        } catch (FileNotFoundException e) {       
            e.printStackTrace();
        } catch (IOException e) {            
            e.printStackTrace();
        }		
	}
	
    private String produceConfig(){
    	String result;
    	XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
        	serializer.setOutput(writer);
            
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "cameras");
            // The root records the camera count, and each camera becomes one element whose
            // attributes hold its connection settings and the model, audio buffer time and host
            // type.
            serializer.attribute("", "number", String.valueOf(cameraList.size()));       
            for (IPCamera camera : cameraList){
                serializer.startTag("", "camera");
                serializer.attribute("", "id", camera.get_identity());
                serializer.attribute("", "name", camera.get_name());
                serializer.attribute("", "host", camera.get_host());
                serializer.attribute("", "port", String.valueOf(camera.get_port()));
                serializer.attribute("", "user", camera.get_user());
                serializer.attribute("", "password", camera.get_pwd());
                serializer.attribute("", "model", String.valueOf(camera.get_model()));
                serializer.attribute("", "audio_play_time", String.valueOf(camera.get_audio_buf_time()));                
                serializer.attribute("", "host_type", String.valueOf(camera.host_type));                
                serializer.endTag("", "camera");
            }

            serializer.endTag("", "cameras");
			 
            serializer.endDocument();
            
            result = writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
		return result;
    }
    
    /**
     * Any parse failure yields an empty list; the stream is closed either way.
     */
    public static List<IPCamera> readConfig(InputStream inStream){                        
        List<IPCamera> camera_list;
		try (inStream) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        SAXParser saxParser = spf.newSAXParser();
	        
	        ConfigContentHandler handler = new ConfigContentHandler();
	               
	        saxParser.parse(inStream, handler);
	        // The handler builds the list while parse runs, so it is read only after parse
	        // returns.
	        camera_list = handler.getCamera_list();
		} catch (Exception e) {
			e.printStackTrace();
			camera_list = new ArrayList<IPCamera>();
		}
		
		return camera_list;
    }
}
