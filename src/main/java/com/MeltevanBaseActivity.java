/*
 * Base for player screens. Each onStart binds the network, multi-network and file-transfer
 * services, registers a player-display receiver and an authorization receiver, reads the stored
 * authorization level, and starts NiisPlayerService. onStop undoes the bindings and registrations.
 * Both receivers forward to abstract methods, so subclasses only react to events. configureFilter
 * lets a subclass add entries to the display receiver's filter before registration.
 */
package com;

import android.app.Activity;
import android.content.Intent;

import com.example.playdispatch.R;
import com.service.NiisPlayerService;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.filetransfer.mutil.FileTransferServiceConnector;
import com.evvato.initnetstate.authorization.AuthorizationReceiver;
import com.evvato.netlogic.aidl.NetServiceAidl;
import com.evvato.netlogic.aidl.NiisNetServiceClient;
import com.evvato.netlogic.aidl.NiisPlayerDisplayBroadcastReceiver;
import com.evvato.netlogic.mutil.MultNetServiceClient;
import com.evvato.netlogic.mutil.NetServiceIntentFilter;

public abstract class MeltevanBaseActivity extends Activity implements NetServiceAidl {
    /**
     * Delegates both its callbacks to this activity, so subclasses never deal with the receiver
     * directly.
     */
    private NiisPlayerDisplayBroadcastReceiver networkReceiver = new NiisPlayerDisplayBroadcastReceiver() {
        @Override
        public void onStateChanged(int intType, int intParam2, int intParam3) {
            onPlayerDisplayChanged(intType, intParam2, intParam3);
        }

        @Override
        public void configureFilter(NetServiceIntentFilter filter) {
            MeltevanBaseActivity.this.configureFilter(filter);
        }
    };

    /**
     * Empty by default, so the filter keeps only whatever the receiver itself configures.
     */
    protected void configureFilter(NetServiceIntentFilter filter) {
    }

    public abstract void onPlayerDisplayChanged(int intType, int intParam2, int intParam3);

    public abstract void onAuthStateChanged(int authLevel);

    /**
     * Starts at -1 and is overwritten in onStart. Subclasses read it after calling
     * super.onStart().
     */
    int authLevel = -1;

    private AuthorizationReceiver authorizationReceiver = new AuthorizationReceiver() {
        @Override
        public void onAuthorizationResult(int authLevel2) {
            // Only a change is reported. For example, with 4 loaded from preferences, a broadcast
            // of 4 is ignored and a broadcast of 5 calls onAuthStateChanged(5).
            if (MeltevanBaseActivity.this.authLevel != authLevel2) {
                MeltevanBaseActivity.this.authLevel = authLevel2;
                onAuthStateChanged(authLevel2);
            }

        }
    };

    @Override
    protected void onStart() {
        // Setting the layout on every start resets the screen to the main layout, even if a
        // subclass had replaced the content view before stopping.
        setContentView(R.layout.main);
        //初始化资源目录
        StoragePaths.initDirectories(this);
        NiisLog.init(this);

        //先绑定NiisNetService
        NiisNetServiceClient.getInstance().bindDirect(this);
        //绑定FileTransferService
        FileTransferManager.getInstance().bindService(this);
        //绑定MulitNetService
        MultNetServiceClient.getInstance().bindDirect(this);
        //绑定FileTransferService
        FileTransferServiceConnector.getInstance().bindPlain(this);

        //注册接收端口广播
        networkReceiver.register(this, this);
        //注册授权状态广播
        authorizationReceiver.register(this);
        try {
            // A stored value that does not parse, including null, which parseInt also rejects with
            // NumberFormatException, falls back to level 5.
            authLevel = Integer.parseInt(PreferenceStore.getValue(this, "niis_author"));
        } catch (NumberFormatException e) {
            authLevel = 5;
        }

        // Called on every start. Repeated calls deliver a new start command to the running service
        // rather than creating a second instance.
        startService(new Intent(this, NiisPlayerService.class));
        super.onStart();
    }

    @Override
    protected void onStop() {

        // Releases what onStart acquired, so a stopped activity keeps no service bindings or
        // receivers.
        MultNetServiceClient.getInstance().unbind();
        FileTransferServiceConnector.getInstance().unbind();
        NiisNetServiceClient.getInstance().unbind();
        FileTransferManager.getInstance().release();
        networkReceiver.unregister(this);
        authorizationReceiver.unregister();
        NiisLog.release();
        super.onStop();
    }
}
