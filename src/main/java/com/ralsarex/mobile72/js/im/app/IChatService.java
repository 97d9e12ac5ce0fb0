package com.ralsarex.mobile72.js.im.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What a chat screen asks of ChatService, in the shape of an AIDL interface. The service runs in
 * the app's own process, so asInterface hands back the service's Stub itself (no proxy, no
 * parcels).
 */
public interface IChatService extends IInterface {

    /** Sends one frame (JSON, built by SendMsg) over the socket; dropped while it is not open. */
    void send(String message) throws RemoteException;

    /** Uploads the picture, then sends its URL to the open conversation; msgId is the local row. */
    void sendFile(long msgId, String filePath, boolean group) throws RemoteException;

    /** The conversation in front (buddy or group id), -1 for none: its messages raise no notification. */
    void setActiveBuddyId(long buddyId) throws RemoteException;

    /**
     * Reports come by message row id, the msgId given to sendFile.
     */
    void registerUploadListener(IUploadFileListener listener) throws RemoteException;

    void unregisterUploadListener(IUploadFileListener listener) throws RemoteException;

    void login() throws RemoteException;

    void logout() throws RemoteException;

    abstract class Stub extends Binder implements IChatService {

        /**
         * Has to equal the string attachInterface gets, or asInterface finds nothing.
         */
        private static final String DESCRIPTOR = "com.ralsarex.mobile72.js.im.app.IChatService";

        public Stub() {
            // Registers this object so queryLocalInterface hands it back.
            attachInterface(this, DESCRIPTOR);
        }

        public static IChatService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface answers only within the process that attached the Stub; a binder
            // from elsewhere gives null here.
            return (IChatService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
