package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.security.SecureRandom;

/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId (firebase-iid), whose tokens come from
 * Google's servers, which cannot be reached here. It issues a random token for this installation
 * on first use and keeps it in SharedPreferences of its own, so later calls and later starts get
 * the same one. It answers through the play-services-tasks Task API: listeners added without an
 * executor are called on the main thread.
 */
public class FirebaseInstanceId {

    private static final String PREFS_NAME = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private final FirebaseApp mApp;

    private FirebaseInstanceId(FirebaseApp app) {
        mApp = app;
    }

    /**
     * Throws IllegalStateException (from FirebaseApp.getInstance) while the default FirebaseApp is
     * not initialized in this process.
     */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    /**
     * The token of this installation. The task fails with an IOException when a new token cannot
     * be saved.
     */
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        SharedPreferences prefs = mApp.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token;
        synchronized (FirebaseInstanceId.class) {
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = newToken();
                if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                    source.setException(new IOException("The instance-id token could not be saved"));
                    return source.getTask();
                }
            }
        }
        final String result = token;
        source.setResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return result;
            }
        });
        return source.getTask();
    }

    /** An instance id of 16 random bytes, ':', and 96 random bytes, both in URL-safe Base64. */
    private static String newToken() {
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[16];
        byte[] secret = new byte[96];
        random.nextBytes(id);
        random.nextBytes(secret);
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(secret, flags);
    }
}
