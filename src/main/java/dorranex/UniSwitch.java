/*
 * Process-wide singleton bridging Java and native code. Native methods load components, subscribe
 * to notifications and run commands, while executeCallback forwards a notification to the
 * registered IUniSwitchCallBack.
 */
package dorranex;

public class UniSwitch{
	
	/**
	 * Created eagerly at class load, so getInstance needs no locking.
	 */
	private static UniSwitch instance = new UniSwitch();
	private IUniSwitchCallBack callback=null;
	
	public static UniSwitch getInstance(){
		return instance;
	}
	 /**
	  * setUSCallback must be called first, because callback starts as null. The callback's int
	  * result is discarded and an empty string is returned.
	  */
	 public String executeCallback(String comId,int ntfId,String param){
	     callback.notifyCallBack(comId, ntfId, param);
		 return "";
	}
	 public void setUSCallback(IUniSwitchCallBack callback){
	      this.callback = callback;
	 }
	 
	 public native int initializeFrame();
	 public native void uninitializeFrame();
	 public native int loadComponent(String libName);
	 public native int unloadComponent(String libName);
	 public native int subNotify(String companentName,int notifyId);
	 public native int unSubNotify(String companentName,int notifyId);
     public native String executeCommand(String command, int command_Id, String command_value);
	 public native int expressNotify(String companentName,int notifyId,String parameters);
	 public native void setSurface(Object surface, Object window);
}
