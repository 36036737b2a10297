/*
 * A screen that shows one saved photo and lets the user delete it or share it. The factories put
 * the photo path into the arguments, onCreate reads it back, and onViewCreated shows it and wires
 * seven buttons to onClick. Deleting goes through a confirmation dialog and then hands control
 * back to the host activity, which must be a PhotoEditActivity. Sharing sends an ACTION_SEND image
 * intent, either through a chooser or aimed at one app's package. On API 24 and later the photo is
 * shared as a FileProvider content Uri; below that it goes as a file Uri.
 */
package star.weddinganniversary.photoframe.photoframe.editor;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.activity.PhotoEditActivity;
import star.weddinganniversary.photoframe.photoframe.photoutil.ImageFileHelper;
import star.weddinganniversary.photoframe.photoframe.phototree.bean.ItemData;

public class FragmentPreview extends BaseFragment implements View.OnClickListener {
    ImageView imageview;
    /**
     * Path of the photo on disk. It starts empty, is set by the factories and read back from the
     * arguments in onCreate. onViewCreated parses it into a Uri to show the image, and the delete
     * and share actions use it as a File path.
     */
    public String photoPath;

    public FragmentPreview() {
        this.photoPath = "";
    }

    /**
     * The item list goes into the arguments bundle under "KEY_BUNDLE" and the path under
     * "KEY_PATH", so an instance rebuilt through the no-arg constructor reads the path back in
     * onCreate.
     */
    public static FragmentPreview newInstanceWithItems(String photoPath, ArrayList<ItemData> items) {
        FragmentPreview fragmentPreview = new FragmentPreview();
        fragmentPreview.photoPath = photoPath;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("KEY_BUNDLE", items);
        bundle.putString("KEY_PATH", photoPath);
        fragmentPreview.setArguments(bundle);
        return fragmentPreview;
    }

    /**
     * Stores only the path, so getArguments holds no "KEY_BUNDLE" list for this variant.
     */
    public static FragmentPreview newInstance(String photoPath) {
        FragmentPreview fragmentPreview = new FragmentPreview();
        fragmentPreview.photoPath = photoPath;
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PATH", photoPath);
        fragmentPreview.setArguments(bundle);
        return fragmentPreview;
    }

    private void initViews(View view) {
        this.imageview = (ImageView) view.findViewById(R.id.iv_image);
        // This reads photoPath, which is safe here because the fragment lifecycle runs onCreate,
        // where the path is restored, before onViewCreated.
        this.imageview.setImageURI(Uri.parse(this.photoPath));
        view.findViewById(R.id.imgBackPreview).setOnClickListener(this);
        view.findViewById(R.id.imgDeletePreview).setOnClickListener(this);
        view.findViewById(R.id.imgSharePreview).setOnClickListener(this);
        view.findViewById(R.id.imgShareInstar).setOnClickListener(this);
        view.findViewById(R.id.imgShareFacebook).setOnClickListener(this);
        view.findViewById(R.id.imgShareTwitter).setOnClickListener(this);
        view.findViewById(R.id.imgSharePinterest).setOnClickListener(this);
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package of that name is installed, so
     * the result is true exactly when the lookup succeeds. Flag 0 requests no extra package
     * details.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Delete confirmation dialog without a title. Outside touches do not dismiss it, so only its
     * two buttons close it.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this.fragmentactivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);
        dialog.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) dialog.findViewById(R.id.deleteOK);
        dialog.findViewById(R.id.deleteCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onDeleteConfirmed(dialog, view);
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * The current field value is the fallback. When the arguments lack "KEY_PATH", a path set
     * directly on the field is kept.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.photoPath = getArguments().getString("KEY_PATH", this.photoPath);
        }
    }

    /**
     * The dialog is closed before the file is deleted. The host then gets checkFragments before
     * the back press removes this screen, so it can update its own state while this fragment is
     * still attached.
     */
    public void onDeleteConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        ImageFileHelper.deleteImage(this.fragmentactivity, this.photoPath);
        Toast.makeText(this.fragmentactivity, this.fragmentactivity.getString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();
        ((PhotoEditActivity) this.fragmentactivity).checkFragments();
        this.fragmentactivity.onBackPressed();
    }

    /**
     * Each share button except imgSharePreview targets one app through shareToApp with a fixed
     * package name. imgSharePreview lets the user pick an app from a system chooser. Unknown ids
     * do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBackPreview:
                this.fragmentactivity.onBackPressed();
                return;
            case R.id.imgDeletePreview:
                showDeleteDialog();
                return;
            case R.id.imgShareFacebook:
                shareToApp(new File(this.photoPath), "com.facebook.katana");
                return;
            case R.id.imgShareInstar:
                shareToApp(new File(this.photoPath), "com.instagram.android");
                return;
            case R.id.imgSharePinterest:
                shareToApp(new File(this.photoPath), "com.whatsapp");
                return;
            case R.id.imgSharePreview:
                // Before API 24 a plain file Uri can be handed to other apps. From API 24 the
                // platform throws FileUriExposedException for file Uris in intents, so the else
                // branch switches to a FileProvider content Uri.
                if (Build.VERSION.SDK_INT < 24) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.photoPath)));
                        intent.putExtra(Intent.EXTRA_TEXT, "\n" + getString(R.string.app_name) + ",\nPresent your creativity\n\n" + "Download Now :  https://play.google.com/store/apps/details?id=" + this.fragmentactivity.getPackageName() + "\n\n");
                        // The read and write grants go to whichever app receives the stream Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Wrapping the intent in a chooser means no single target is required. If
                        // no activity can take it, the exception is only logged and the user sees
                        // nothing.
                        startActivity(Intent.createChooser(intent, "Share Video using"));
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    try {
                        // getUriForFile maps the file to a content Uri under this authority. It
                        // throws IllegalArgumentException if the file lies outside the paths the
                        // provider is configured for, and nothing here catches that.
                        Uri uriForFile = FileProvider.getUriForFile(this.fragmentactivity, "star.weddinganniversary.photoframe.provider", new File(this.photoPath));
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                        intent.putExtra(Intent.EXTRA_TEXT, "\n" + getString(R.string.app_name) + ",\nPresent your creativity\n\n" + "Download Now :  https://play.google.com/store/apps/details?id=" + this.fragmentactivity.getPackageName() + "\n\n");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "Share Video using"));
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            case R.id.imgShareTwitter:
                shareToApp(new File(this.photoPath), "com.twitter.android");
                return;
            default:
                return;
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_preview, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
    }

    /**
     * Asks the host PhotoEditActivity to pop its editor fragment, so this also relies on the host
     * being that class.
     */
    public void refreshPhotoEditor() {
        ((PhotoEditActivity) this.fragmentactivity).popEditorFragment();
    }

    /**
     * Shares one image file with a single app. setPackage limits the intent to packageName. When
     * that app is missing, startActivity throws ActivityNotFoundException, which becomes a short
     * "not installed" toast. The extra text holds the app name and a store link built from this
     * app's package name.
     */
    public void shareToApp(File file, String packageName) {
        if (Build.VERSION.SDK_INT < 24) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.setPackage(packageName);
                intent.putExtra(Intent.EXTRA_TEXT, "\n" + getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=" + this.fragmentactivity.getPackageName() + "\n");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.fragmentactivity, "This app is not installed", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            try {
                // Same API 24 switch as the preview button: the file becomes a provider content
                // Uri. FLAG_GRANT_READ_URI_PERMISSION is what lets the target app open it.
                Uri uriForFile = FileProvider.getUriForFile(this.fragmentactivity, "star.weddinganniversary.photoframe.provider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.setPackage(packageName);
                intent.putExtra(Intent.EXTRA_TEXT, "\n" + getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=" + this.fragmentactivity.getPackageName() + "\n");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.fragmentactivity, "This app is not installed", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
