package dorranex;

/**
 * Receives notifications from UniSwitch.executeCallback, which ignores the returned int.
 */
public interface IUniSwitchCallBack {
  
    /** 
     * UniSwitch callback method with return value.
     */
    public int notifyCallBack(String comId,int ntfId,String param);
  }
