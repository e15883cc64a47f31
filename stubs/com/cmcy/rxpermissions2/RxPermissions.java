/*
 * Stand-in for the RxPermissions library (not served by a registry): request asks the system for
 * the permissions that are not granted, through a headless fragment that receives the answer, and
 * emits true when every permission is granted.
 */
package com.cmcy.rxpermissions2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {

    public static Observable<Boolean> request(Activity activity, String... permissions) {
        return Observable.create(emitter -> {
            List<String> lacking = new ArrayList<>();
            for (String permission : permissions) {
                if (lacksPermission(activity, permission)) {
                    lacking.add(permission);
                }
            }
            if (lacking.isEmpty()) {
                emitter.onNext(true);
                return;
            }
            PermissionsFragment fragment = new PermissionsFragment();
            fragment.emitter = emitter;
            fragment.permissions = lacking.toArray(new String[0]);
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "RxPermissions").commitNow();
        });
    }

    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static class PermissionsFragment extends Fragment {
        ObservableEmitter<Boolean> emitter;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            requireFragmentManager().beginTransaction().remove(this).commit();
            emitter.onNext(granted);
        }
    }
}
