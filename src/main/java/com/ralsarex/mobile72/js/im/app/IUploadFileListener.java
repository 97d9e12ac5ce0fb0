package com.ralsarex.mobile72.js.im.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * ChatService's report on a picture upload, by the id of the message row it belongs to; an
 * AIDL-shaped interface, local to the app's process like IChatService.
 */
public interface IUploadFileListener extends IInterface {

    void onProgressUpdate(long msgId) throws RemoteException;

    void onUploadError(long msgId) throws RemoteException;

    void onUploadSuccess(long msgId) throws RemoteException;

    /**
     * No asInterface here; registerUploadListener takes the object itself.
     */
    abstract class Stub extends Binder implements IUploadFileListener {

        private static final String DESCRIPTOR = "com.ralsarex.mobile72.js.im.app.IUploadFileListener";

        public Stub() {
            // Registers this object under DESCRIPTOR for queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
