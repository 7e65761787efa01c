/*
 * Stand-in for RxPermissions 2 (not served by any registry), written from this project's calls:
 * isGranted, and requestEachCombined, which asks Android for the permissions not yet granted
 * through a headless fragment and emits one Permission that combines the answers.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = RxPermissions.class.getName();
    private static final int REQUEST_CODE = 42;
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        // Asks checkSelfPermission on every Android version, unlike RxPermissions, which reports
        // every permission as granted below Android 6.0.
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request goes out as soon as this method runs, unlike RxPermissions, which asks only when
     * the returned observable is subscribed.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(combine(permissions, new String[0]));
        }
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        final String[] asked = missing.toArray(new String[0]);
        fragment.requestPermissions(asked, REQUEST_CODE);
        return fragment.results.take(1);
    }

    private Permission combine(String[] permissions, String[] denied) {
        StringBuilder names = new StringBuilder();
        for (String permission : permissions) {
            names.append(names.length() == 0 ? "" : ", ").append(permission);
        }
        boolean rationale = false;
        for (String permission : denied) {
            rationale |= activity.shouldShowRequestPermissionRationale(permission);
        }
        return new Permission(names.toString(), denied.length == 0, rationale);
    }

    /** Receives Android's answer to the request and hands it to the waiting observer. */
    public static class RequestFragment extends Fragment {
        final PublishSubject<Permission> results = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            RxPermissions rx = new RxPermissions(getActivity());
            results.onNext(rx.combine(permissions, denied.toArray(new String[0])));
        }
    }
}
