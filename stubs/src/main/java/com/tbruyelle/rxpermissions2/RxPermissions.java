// Stand-in for the RxPermissions (rx2) library, which is not served here. Written from Integrador's callers:
// request(permissions...) emits true when every permission is granted. What is not granted yet is asked of
// the system through a headless fragment of the activity's framework FragmentManager (apart from the support
// one, so it may be asked while a support fragment transaction runs, e.g. from a pager page's onViewCreated),
// and the answer is emitted when it comes back.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import androidx.annotation.NonNull;

import com.tbruyelle.Grants;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

@SuppressWarnings("deprecation")
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(@NonNull Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        if (Grants.allGranted(activity, permissions)) return Observable.just(true);
        return Observable.defer(() -> {
            FragmentManager fragmentManager = activity.getFragmentManager();
            RequestFragment fragment = (RequestFragment) fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            PublishSubject<Boolean> subject = PublishSubject.create();
            fragment.pending = subject;
            fragment.requestPermissions(permissions, REQUEST_CODE);
            return subject.take(1);
        });
    }

    public static class RequestFragment extends Fragment {
        PublishSubject<Boolean> pending;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (pending != null) pending.onNext(Grants.allGranted(grantResults));
        }
    }
}
