/*
 * Hosts a stack of photo editing fragments in one container, starting with FragmentPhotoEditor
 * built from the "picturePath" intent extra. Each fragment is added on top of the others and
 * pushed to the back stack under its class name, so popping by that name removes it together with
 * anything added after it. The back key is routed by the type of the topmost fragment. A preview
 * finishes the activity, and the main editor asks for confirmation, shows the interstitial ad if
 * one has loaded, then finishes. Each tool fragment is popped, and the adjust fragment handles the
 * key itself. A banner follows the activity lifecycle, and an interstitial is preloaded at start.
 */
package star.weddinganniversary.photoframe.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.photoframe.effects.gpufilter.FragmentFilter;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentAdjust;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentBlur;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentCrop;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentFlare;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentMirror;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentOverlay;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentPreview;
import star.weddinganniversary.photoframe.photoframe.editor.FragmentSplashPhoto;
import star.weddinganniversary.photoframe.photoframe.editor.fragment.FragmentPhotoEditor;

public class PhotoEditActivity extends AppCompatActivity {

    private static final String TAG = "PhotoEditActivity";

    private AdView adView;
    /**
     * Null until a load succeeds and set back to null when a load fails. It is the only thing
     * showInterstitial checks.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * One request object is built once and used for both the banner and the interstitial.
     */
    AdRequest adRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoedit);
        adView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Called after adRequest is built, because the load passes that field in.
        loadInterstitialAd();

        // A recreated activity gets its fragments back from the saved state, so the editor is
        // added only on a first start.
        if (savedInstanceState == null) {
            // If the extra is missing this is null and is passed on as is.
            String picturePath = getIntent().getStringExtra("picturePath");
            FragmentPhotoEditor fragmentPhotoEditor = FragmentPhotoEditor.newInstance(picturePath);
            addFragment(fragmentPhotoEditor);
        }
    }

    /**
     * Loading runs in the background; the field is filled only when the callback reports success.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.INTERSTITIAL_ID_ADMOB), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Does nothing while no ad has loaded. The field keeps the shown ad, and nothing here loads a
     * new one.
     */
    public void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }

    }

    /**
     * The enter and pop-enter animations are 0, so the new fragment appears without animation and
     * pop_exit plays when it is popped.
     */
    public void addFragment(Fragment fragment) {
        String fragmentTag = fragment.getClass().getName();

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(0,
                R.anim.exit,
                0,
                R.anim.pop_exit);

        // add rather than replace leaves lower fragments in the container, so findFragmentById
        // returns the one added last.
        ft.add(R.id.myLayout, fragment);
        // Using the class name as the entry name lets popBackStack with POP_BACK_STACK_INCLUSIVE
        // remove this entry and every entry added after it.
        ft.addToBackStack(fragmentTag);
        // Plain commit throws if the activity state has already been saved;
        // addFragmentAllowingStateLoss covers that case.
        ft.commit();
    }

    public void onCloseEditor() {
        doNothing();
    }

    /**
     * Pops only a preview, the main editor or the adjust fragment on top; any other top fragment
     * leaves the stack as it is.
     */
    public void popEditorFragment() {

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.myLayout);

        String fragmentTag = currentFragment.getClass().getName();

        if (currentFragment instanceof FragmentPreview) {
            getSupportFragmentManager().popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (currentFragment instanceof FragmentPhotoEditor) {
            getSupportFragmentManager().popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (currentFragment instanceof FragmentAdjust) {
            getSupportFragmentManager().popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    public void checkFragments() {

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragmentList) {

        }

    }

    /**
     * Same stacking as addFragment but with all four animations. commitAllowingStateLoss lets it
     * run after state is saved, at the cost that this addition can be lost if the activity is
     * recreated.
     */
    public void addFragmentAllowingStateLoss(Fragment fragment) {
        String fragmentTag = fragment.getClass().getName();


        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter,
                R.anim.exit,
                R.anim.pop_enter,
                R.anim.pop_exit);

        ft.add(R.id.myLayout, fragment);
        ft.addToBackStack(fragmentTag);
        ft.commitAllowingStateLoss();
    }

    private void popFragment(Fragment fragment) {
        getSupportFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * super is not called, so the system never pops the back stack on its own; each fragment type
     * decides. With no fragment, or one of an unlisted type, the key does nothing.
     */
    public void onBackPressed() {

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.myLayout);

        if (currentFragment instanceof FragmentPreview) {
            // Leaves the whole activity instead of popping back to the fragments beneath the
            // preview.
            finish();
        } else if (currentFragment instanceof FragmentPhotoEditor) {
            // From the main editor the back key never pops it; only the dialog's Yes ends the
            // activity.
            exitDialog();
        } else if (currentFragment instanceof FragmentSplashPhoto) {
            popFragment(currentFragment);
        } else if (currentFragment instanceof FragmentBlur) {
            popFragment(currentFragment);
        } else if (currentFragment instanceof FragmentMirror) {
            popFragment(currentFragment);
        } else if (currentFragment instanceof FragmentFlare) {
            popFragment(currentFragment);
        } else if (currentFragment instanceof FragmentFilter) {
            popFragment(currentFragment);
        } else if (currentFragment instanceof FragmentCrop) {
            popFragment(currentFragment);
        } else if (currentFragment instanceof FragmentOverlay) {
            popFragment(currentFragment);
        } else if (currentFragment instanceof FragmentAdjust) {
            FragmentAdjust fragmentAdjust = (FragmentAdjust) currentFragment;
            // The adjust fragment decides for itself whether to close or undo.
            fragmentAdjust.handleBackPressed();
        }

    }

    /**
     * Not cancelable, so only Yes or No dismisses it. Yes starts the interstitial before
     * finishing, and any failure while building or showing the dialog is only logged.
     */
    private void exitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(PhotoEditActivity.this,
                    R.style.AlertDialogTheme);
            builder.setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showInterstitial();
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Log.e("PhotoEdit", "exitDialog: ", e);
        }
    }

    private void doNothing() {
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy so the ad view is torn down while the activity still
        // exists.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
