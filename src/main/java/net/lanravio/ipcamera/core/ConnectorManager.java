/*
 * Manages one MINA socket connection to a camera, whose incoming messages go to a
 * MessageHandleCenter. openSession first decides the target address by camera.host_type: host and
 * port as given, a lookup service reply, or a redirect page. It stores that address in
 * camera.temp_ip and temp_port, which CamProperties also reads, and then connects asynchronously.
 * createConnector must run before openSession, and again after closeConnector, which disposes the
 * connector and drops it.
 */
package net.lanravio.ipcamera.core;

import com.lanravio.ipcamera.IPCamera;
import com.lanravio.ipcamera.MessageHandleCenter;

import java.net.InetSocketAddress;

import net.lanravio.ipcamera.utils.LibcMisc;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ConnectorManager
{
	
	private NioSocketConnector connector;
	public MessageHandleCenter dataHandler;
	/**
	 * Set by the connect listener; stays null until a connect succeeds.
	 */
	private IoSession session;
	
	private String		host;
	private int			port;
	
	private IPCamera camera;
	
	private InetSocketAddress address;
	
	public ConnectorManager(IPCamera camera, String host, int port) {
		this.camera = camera;
		this.host = host;
		this.port = port;
	}
	
	/**
	 * 创建链接
	 */
	public void createConnector()
	{
		connector = new NioSocketConnector();
		dataHandler = new MessageHandleCenter(camera);
		connector.setHandler(dataHandler);
	}
	
	/**
	 * 打开链接会话
	 */
	public void openSession()
	{	
		/* 判断host的类型：
		 * 	1. host为ip类型(0)，就将其保存到临时ip和port中
		 *  2. 否则为域名，需要解析ip出来
		 */
		if(camera.host_type == 0){
			camera.temp_ip = host;
			camera.temp_port = port;	
		}else{
			boolean result = get_ip_port();
			if(!result){
				return ;
			}
		}
		address = new InetSocketAddress(camera.temp_ip, camera.temp_port);
		
		System.out.println("address =="+address);
		// Drops any previous session first, so one manager holds at most one session.
		closeSession();
		// Connecting is asynchronous, so openSession returns before session is set.
		ConnectFuture connectFuture = connector.connect(address);
		System.out.println("host ==" + host + "  connectFuture ==" + connectFuture);
		connectFuture.addListener(new IoFutureListener<IoFuture>()
		{

			@Override
			public void operationComplete(IoFuture future)
			{
				System.out.println("operationComplete =="+String.valueOf(address));
				// a failed connect has no session: it stays null
				if (connectFuture.isConnected())
					session = connectFuture.getSession();
			}

		});
	}

	/*
	 * 获取ip 和 port
	 * 查询地址为 http://user.+域名+.hk:+port+/api/getdevinfo.asp?id=+用户名
	 */
	private boolean get_ip_port(){
		//启用DNS域名
		if(camera.host_type == 1){
			String e_domain_host = host.replace("http://", "");
			String e_domain[] = e_domain_host.split("\\.");
			System.out.println(e_domain.length);
			String e_user = e_domain[0];
			String e_host = e_domain[1];
			String url ;
			
			if(e_host.endsWith("ipcam")){
				// Both accepted host forms build the same lookup URL with the configured port.
				url = "http://user."+e_host+".hk:"+port+"/api/getdevinfo.asp?id="+e_user;
			}else if(e_host.equals("easyn")){
				url = "http://user."+e_host+".hk:"+port+"/api/getdevinfo.asp?id="+e_user;
			}else{
				return false;
			}
			
			System.out.println("url ==" + url);
			
			StringBuffer host_e = new StringBuffer();
			StringBuffer port_e = new StringBuffer();
			Boolean host_flag = false;
			Boolean port_flag = false;
			
			try
			{
				String strResult = LibcMisc.getHtml(url);
				if(strResult == null)
				{
					return false;
				}
				// 返回内容以字符5分隔，第3段为ip，第5段为端口
				int j = 0;
				char[] c = strResult.toCharArray();
				for(int i=0;i<c.length;i++)
				{
					if(c[i] == 5)
					{
						j++;
						if(j == 3)
						{
							host_flag = true;
						}
						if(j == 5)
						{
							port_flag = true;
						}
					}
					if(i+1<c.length)
					{
						// Works on c[i+1], so the separator that sets a flag is not appended and
						// the flag clears just before the next separator.
						if(host_flag &(c[i+1] == 5))
							host_flag = false;
						if(host_flag)
						{
							host_e.append(c[i+1]);
						}
						
						if(port_flag &(c[i+1] == 5))
							port_flag = false;
						if(port_flag)
						{
							port_e.append(c[i+1]);
						}
					}
				}
				// a reply of fewer than five fields leaves the port empty and fails here
				camera.temp_ip = host_e.toString();
				camera.temp_port = Integer.valueOf(port_e.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			
			System.out.println("camera.temp_ip =="+camera.temp_ip);
			System.out.println("camera.temp_port =="+camera.temp_port);
			
		}else if(camera.host_type == 2){//启用ddns
			
			String ddns_url;
			if(!host.contains("http://")){
				ddns_url = "http://" + host;
			}else {
				ddns_url = host;
			}
			System.out.println("ddns_url =="+ddns_url);
			
			try
			{
				String backContent = LibcMisc.getHtml(ddns_url);
				if(backContent == null){
					return false;
				}
				// 从跳转页面的 location='http://ip:port' 中取出ip和端口
				String htmlContent = (backContent.split("location=\\'"))[1];
				htmlContent =  (htmlContent.split("\\'"))[0];
				htmlContent = htmlContent.substring(7);
				camera.temp_ip = (htmlContent.split("\\:"))[0];
				camera.temp_port = Integer.valueOf((htmlContent.split("\\:"))[1]);
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 关闭链接会话
	 */
	public void closeSession()
	{
		if (session != null)
		{
			// Closes at once rather than after pending writes.
			session.close(true);
			session = null;
		}
	}
	
	/**
	 * 关闭链接
	 */
	public void closeConnector()
	{
		closeSession();
		// connector is set to null only when it was not already disposed.
		if (connector != null && !connector.isDisposed())
		{
			connector.dispose(false);
			connector = null;
		}
	}
}
