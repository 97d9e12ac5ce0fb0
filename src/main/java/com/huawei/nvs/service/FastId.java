/*
 * Constant tables for the NVS service code: braced GUID-format strings naming components, system
 * command codes, and NVS command and notification codes. The nested classes hold no state and are
 * not instantiated here; callers read the static fields directly. Command and notification codes
 * are built by ORing a small index into a base id, which keeps the two ranges apart: commands run
 * 1 to 13 and notifications 4097 to 4110.
 */
package com.huawei.nvs.service;

public final class FastId {
   
    /**
     * Component identifiers as String constants, so any equals comparison against them is exact,
     * including letter case.
     */
    public final static class FASTCOMID
    {
        public final static String FAST_COM_NVSSERVICE_ID = "{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}";
        
        public final static String FAST_COM_CALL_ID = "{C45D3E81-2382-4C22-9BC6-4BDDBEF110CB}";
        
        public final static String FAST_COM_MESSAGE_ID = "{945D36AE-99D9-4A87-8CF7-3505254623AE}";
        
        public final static String FAST_COM_REGISTER_ID = "{8836E13D-A307-43DF-8C88-B7783DC728BF}";
        
        public final static String FAST_COM_SUBSCRIBE_ID = "{C560987C-AD84-40B7-8D17-84583CC090ED}";
        
        public final static String FAST_COM_PRES_ID = "{8AB103E5-759D-4703-85B3-6B962634DB5F}";
        
        public final static String FAST_COM_REF_ID = "{1592BAB1-32A0-4D6C-8386-26112EBE6D7E}";
        
        public final static String FAST_COM_MEDIA_ID= "{9738FC28-424D-4a18-BA87-FCB19C629A14}";
        
        public final static String FAST_COM_SIPSTACK_ID = "{3F765D68-5BE7-4BF1-A413-A02AF614461B}";
        
        public final static String FAST_COM_XCAPSERVICE_ID = "{EA0D7A49-9354-4607-8B79-DB671A2F45E2}";       
        
        public final static String FAST_SC_BROADCAST_ID = "{79A93AC2-47E8-4985-A75B-7EC4C79C0FD0}";
    }
    /**
     * Codes for system-level lifecycle commands, in a range separate from the NVS service codes
     * below.
     */
    public final static class ESYSID
    {
        /***************************************************************
         *System Base
         *****************************************************************/
        public static final int    FAST_SYSTEM_CMD_BASEID      = 0x0000FFFF;
        /**
         * The base is 0x0000FFFF, which is 65535, and INIT at 0x00010000 is 65536, the next value
         * up; UNINIT through LOGSWITCH follow one apart, ending at 0x00010004, which is 65540.
         */
        public static final int    FAST_SYSTEM_CMD_INIT        = 0x00010000;
        public static final int    FAST_SYSTEM_CMD_UNINIT      = 0x00010001;
        public static final int    FAST_SYSTEM_CMD_ACTIVE      = 0x00010002;
        public static final int    FAST_SYSTEM_CMD_INACTIVE    = 0x00010003;
        public static final int    FAST_SYSTEM_CMD_LOGSWITCH   = 0x00010004;       
    }
    
    /**
     * Codes for commands sent to the NVS service and for notifications it sends back, each built
     * as index OR base.
     */
    public final static class ENVSID {       
        /***************************************************
         * Cmd of NVSService
         ***************************************************/
        public static final int FAST_NVSSERVICE_CMD_NONE                      = 0;
        /**
         * The command base is 0, so ORing an index into it leaves the index unchanged: LOGIN is 1
         * | 0 = 1 and DYN_INFO is 13 | 0 = 13.
         */
        public static final int FAST_NVSSERVICE_CMD_BASEID                    = FAST_NVSSERVICE_CMD_NONE;
        //login to NVS
        public static final int FAST_NVSSERVICE_CMD_LOGIN               = (1 | FAST_NVSSERVICE_CMD_BASEID);
        //logout from NVS
        public static final int FAST_NVSSERVICE_CMD_LOGOUT              = (2 | FAST_NVSSERVICE_CMD_BASEID);
        //Refresh Device List
        public static final int FAST_NVSSERVICE_CMD_REFRESH_DEVICE_LIST = (3 | FAST_NVSSERVICE_CMD_BASEID);
        //stop business
        public static final int FAST_NVSSERVICE_CMD_STOP_BUSINESS       = (4 | FAST_NVSSERVICE_CMD_BASEID);
        //start real video
        public static final int FAST_NVSSERVICE_CMD_START_REAL_VIDEO    = (5 | FAST_NVSSERVICE_CMD_BASEID);
        //PTZ control
        public static final int FAST_NVSSERVICE_CMD_PTZ_CTRL            = (6 | FAST_NVSSERVICE_CMD_BASEID);
        //PTZ Lock
        public static final int FAST_NVSSERVICE_CMD_PTZ_LOCK            = (7 | FAST_NVSSERVICE_CMD_BASEID);
        //PTZ UnLock
        public static final int FAST_NVSSERVICE_CMD_PTZ_UNLOCK          = (8 | FAST_NVSSERVICE_CMD_BASEID);
        // Record List Request
        public static final int FAST_NVSSERVICE_CMD_RECORD_LIST_REQ     = (9 | FAST_NVSSERVICE_CMD_BASEID);
        //playback record from NVS
        public static final int FAST_NVSSERVICE_CMD_PLAY_NET_RECORD     = (10 | FAST_NVSSERVICE_CMD_BASEID);
        //for VCR
        public static final int FAST_NVSSERVICE_CMD_VCR_CTRL            = (11 | FAST_NVSSERVICE_CMD_BASEID);
        //update application
        public static final int FAST_NVSSERVICE_CMD_UPDATE_REQ          = (12 | FAST_NVSSERVICE_CMD_BASEID);
        //Get dynamic information
        public static final int FAST_NVSSERVICE_CMD_DYN_INFO            = (13 | FAST_NVSSERVICE_CMD_BASEID);

        /***************************************************
         * Notify from NVSService
         ***************************************************/
        public static final int FAST_NVSSERVICE_NTF_BASEID          = 4096;
        /**
         * 4096 is 0x1000, a single bit, so for any index below 4096 ORing equals adding:
         * LOGIN_SUCCESS is 1 | 4096 = 4097 and STREAM_STATUS is 14 | 4096 = 4110, never
         * overlapping the command codes. NTF_NONE is the bare base, 4096. An index of 4096 or more
         * would no longer add cleanly.
         */
        public static final int FAST_NVSSERVICE_NTF_NONE            = FAST_NVSSERVICE_NTF_BASEID;
        //Notify login success
        public static final int FAST_NVSSERVICE_NTF_LOGIN_SUCCESS   = (1 | FAST_NVSSERVICE_NTF_BASEID);
        //Notify devices list
        public static final int FAST_NVSSERVICE_NTF_DEVICE_LIST     = (2 | FAST_NVSSERVICE_NTF_BASEID);
        //Notify device status
        public static final int FAST_NVSSERVICE_NTF_DEVICE_STATUS   = (3 | FAST_NVSSERVICE_NTF_BASEID);
        //Notify taskId
        public static final int FAST_NVSSERVICE_NTF_TASK_ID         = (4 | FAST_NVSSERVICE_NTF_BASEID);
        //Notify PTZ ctrl result
        public static final int FAST_NVSSERVICE_NTF_PTZ_CTRL        = (5 | FAST_NVSSERVICE_NTF_BASEID);
        //Notify PTZ lock result
        public static final int FAST_NVSSERVICE_NTF_PTZ_LOCK        = (6 | FAST_NVSSERVICE_NTF_BASEID);
        //Notify PTZ unlock result
        public static final int FAST_NVSSERVICE_NTF_PTZ_UNLOCK      = (7 | FAST_NVSSERVICE_NTF_BASEID);
        //Notify PTZ Status
        public static final int FAST_NVSSERVICE_NTF_PTZ_STATUS      = (8 | FAST_NVSSERVICE_NTF_BASEID);
        //Notify Record List 
        public static final int FAST_NVSSERVICE_NTF_RECORD_LIST     = (9 | FAST_NVSSERVICE_NTF_BASEID);
        //for Alarm
        public static final int FAST_NVSSERVICE_NTF_ALARM_REPORT    = (10 | FAST_NVSSERVICE_NTF_BASEID);
        //SC authentication info
        public static final int FAST_NVSSERVICE_NTF_SC_AUTH         = (11 | FAST_NVSSERVICE_NTF_BASEID);
        //Update information
        public static final int FAST_NVSSERVICE_NTF_UPDATE          = (12 | FAST_NVSSERVICE_NTF_BASEID);
        //Notify playback process
        public static final int FAST_NVSSERVICE_NTF_PLAYBACK_PROCESS= (13 | FAST_NVSSERVICE_NTF_BASEID);
        //Notify stream status
        public static final int FAST_NVSSERVICE_NTF_STREAM_STATUS   = (14 | FAST_NVSSERVICE_NTF_BASEID);
    }
}
