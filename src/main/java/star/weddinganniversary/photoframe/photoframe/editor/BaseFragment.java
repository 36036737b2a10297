package star.weddinganniversary.photoframe.photoframe.editor;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    public FragmentActivity fragmentactivity = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host context is a FragmentActivity.
        fragmentactivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentactivity = null;
    }

    @Override
    public Context getContext() {
        // Before attach and after detach this falls back to the framework context, which is null
        // then.
        return null != fragmentactivity ? fragmentactivity : super.getContext();
    }
}
