/*
 * Builds a list of IPCamera objects from an XML document as a SAX handler. startDocument creates a
 * fresh list on each parse, so getCamera_list returns null before any parse. Each camera element
 * is filled from its attributes when it opens and added to the list when it closes.
 */
package net.lanravio.ipcamera.core;

import com.lanravio.ipcamera.IPCamera;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigContentHandler extends DefaultHandler
{
	protected List<IPCamera> camera_list = null;
	protected IPCamera curCamera;
	protected String tagName = null;
	
	/**
	 * @return the camera_list
	 */
	public List<IPCamera> getCamera_list()
	{
		return camera_list;
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) 
			throws SAXException
	{
		// localName is filled only by a namespace-aware parser; otherwise it can be empty and no
		// camera is recognised.
		if (localName.equals("camera"))
		{
			camera_list.add(curCamera);
			curCamera = null;
		}
		
		tagName = null;
	}

	@Override
	public void startDocument() throws SAXException
	{
		camera_list = new ArrayList<IPCamera>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if (localName.equals("camera"))
		{
			curCamera = new IPCamera();
			curCamera.set_identity(attributes.getValue("id"));
			curCamera.set_name(attributes.getValue("name"));
			curCamera.set_host(attributes.getValue("host"));
			// Integer.valueOf throws NumberFormatException on a missing attribute and aborts the
			// parse, so port, model, audio_play_time and host_type are required.
			curCamera.set_port(Integer.valueOf(attributes.getValue("port")));
			curCamera.set_user(attributes.getValue("user"));
			curCamera.set_pwd(attributes.getValue("password"));
			curCamera.set_model(Integer.valueOf(attributes.getValue("model")));
			curCamera.set_audio_buf_time(Integer.valueOf(attributes.getValue("audio_play_time")));
			curCamera.host_type = Integer.valueOf(attributes.getValue("host_type"));
		}
		
		tagName = qName;
	}
	
	
}
