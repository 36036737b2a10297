/*
 * Lets the user change brightness, contrast, hue, tone, warmth, fade and vignette on one bitmap,
 * using a single seekbar and a live GPU preview, then renders the final image. A function button
 * sets selectedFunction and opens the panel. Seekbar changes go through onProgressChanged into the
 * matching apply method, which edits or appends a filter in the FilterChain that img_gpu draws.
 * Each adjustment has a live value and a saved value: accept or save copies live to saved for the
 * selected mode, while cancel or back puts the seekbar back to saved. Saving runs the whole chain
 * on the source bitmap through FilterTask and passes the result to the AdjustResultListener.
 */
package star.weddinganniversary.photoframe.photoframe.editor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.LinkedList;

import star.weddinganniversary.photoframe.R;
import star.weddinganniversary.photoframe.activity.PhotoEditActivity;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import star.weddinganniversary.photoframe.photoframe.effects.gpufilter.FilterValueMapper;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.FilterTask;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.vignette.VignetteFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.BrightnessFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.ContrastFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.ToneFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.FadeFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.WarmthFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.adjust.AmountFilter;
import star.weddinganniversary.photoframe.photoframe.imaging.effects.gpufilter.processing.filter.FilterChain;
import star.weddinganniversary.photoframe.photoframe.gpufilter.listener.OnPostFilteredListener;

/**
 * The fragment is its own click, seekbar and touch listener, so every button, the slider and the
 * compare button send their events into the methods below.
 */
public class FragmentAdjust extends BaseFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    /**
     * These are final fields with constant initializers, so they count as compile-time constants
     * and can be switch case labels even though they are instance fields; selectedFunction holds
     * one of them, or -1 before any button is pressed.
     */
    public final int MODE_BRIGHTNESS = 1;
    public final int MODE_CONTRAST = 2;
    public final int MODE_HUE = 3;
    public final int MODE_TONE = 4;
    public final int MODE_WARMTH = 5;
    public final int MODE_FADE = 6;
    public final int MODE_VIGNETTE = 7;

    // tracks which adjust is selected (MODE_*)
    public int selectedFunction = -1;

    // tracks if the seekbar panel is showing
    public boolean panelVisible = false;

    // controls if we're viewing the original image
    public boolean showingOriginal = false;

    // GPUImage instances
    public FilterChain filterGroup;
    /**
     * Live preview whose filter must stay a FilterChain, because every apply method casts
     * img_gpu.getFilter() to FilterChain before searching it.
     */
    public GPUImageView img_gpu;
    /**
     * Gets its own chain once in setupFilters and afterwards only has its visibility changed, so
     * it always shows the unadjusted bitmap.
     */
    public GPUImageView img_gpu_original;

    public LinearLayout layout_function_adjust; // container holding the label + seekbar
    public TextView tv_function_adjust;         // label showing the name of the selected adjust

    // image bitmap
    public Bitmap sourceBitmap;

    // currently displayed value per category
    public int brightnessValue = 50;
    public int contrastValue = 50;
    public int hueValue = 50;
    public int toneValue = 50;
    public int warmthValue = 50;
    /**
     * Fade and vignette start at 0 while the other live values start at 50; the saved set below
     * uses the same starting numbers.
     */
    public int fadeValue = 0;
    public int vignetteValue = 0;

    // confirmed (saved) values per category
    public int savedContrast = 50;
    public int savedHue = 50;
    public int savedTone = 50;
    public int savedWarmth = 50;
    public int savedFade = 0;
    public int savedVignette = 0;
    public int savedBrightness = 50;

    // seekbar widget
    public SeekBar seek_bar;

    // callback delivered with the final processed image
    public AdjustResultListener resultListener = null;

    //Loads the picture into the GPUImage
    private void setupFilters() {
        // With a null bitmap nothing is set up and filterGroup stays null, which the apply methods
        // do not check for.
        if (sourceBitmap != null) {
            LinkedList<GPUImageFilter> filters = new LinkedList();
            // The chain starts with one BrightnessFilter at 0, so the first brightness change
            // finds it in the loop and never reaches the add branch.
            filters.add(new BrightnessFilter(0f));

            filterGroup = new FilterChain(filters);
            // filterGroup and img_gpu.getFilter() are the same object, so filters that the apply
            // methods add to filterGroup appear in the chain they search next time.
            img_gpu.setFilter(filterGroup);
            img_gpu.setImage(sourceBitmap);

            // also load the same bitmap into the hidden original image view
            LinkedList<GPUImageFilter> orgFilters = new LinkedList();
            orgFilters.add(new BrightnessFilter(0f));
            // A separate FilterChain instance, so filters added to filterGroup never reach the
            // comparison view.
            img_gpu_original.setFilter(new FilterChain(orgFilters));
            img_gpu_original.setImage(sourceBitmap);

            img_gpu_original.setVisibility(View.INVISIBLE); // start hidden
        }
    }

    private void initViews(View view) {
        // Live values start from the confirmed ones, so a re-created view shows the last accepted
        // settings and not unaccepted slider moves.
        brightnessValue = savedBrightness;
        contrastValue = savedContrast;
        hueValue = savedHue;
        toneValue = savedTone;
        warmthValue = savedWarmth;
        fadeValue = savedFade;
        vignetteValue = savedVignette;

        // header buttons
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);

        // cancel/accept row inside the panel
        view.findViewById(R.id.img_cancel).setOnClickListener(this);
        view.findViewById(R.id.img_accept).setOnClickListener(this);

        // function picker row
        view.findViewById(R.id.adjust_brightness).setOnClickListener(this);
        view.findViewById(R.id.adjust_contrast).setOnClickListener(this);
        view.findViewById(R.id.adjust_hue).setOnClickListener(this);
        view.findViewById(R.id.adjust_tone).setOnClickListener(this);
        view.findViewById(R.id.adjust_warmth).setOnClickListener(this);
        view.findViewById(R.id.adjust_fade).setOnClickListener(this);
        view.findViewById(R.id.adjust_vignette).setOnClickListener(this);

        layout_function_adjust = view.findViewById(R.id.layout_function_adjust);
        tv_function_adjust = view.findViewById(R.id.tv_function_adjust);

        seek_bar = view.findViewById(R.id.seek_bar);

        // setupFilters runs right after these lookups and needs both GPU views to be found first.
        img_gpu = view.findViewById(R.id.img_gpu);
        img_gpu_original = view.findViewById(R.id.img_gpu_original);

        // load the bitmap into the GPUImage view
        setupFilters();

        // configure the seekbar
        seek_bar.setMax(100);
        // selectedFunction is still -1 here, so the progress callback this may fire matches no
        // case and no filter is touched.
        seek_bar.setProgress(50);
        seek_bar.setOnSeekBarChangeListener(this);


        // compare button (before/after)
        ImageView imgOriginal = view.findViewById(R.id.img_original_adjust);
        // Touch handles press and release for the before/after swap, and onClick's showingOriginal
        // guard blocks the other buttons while the original is showing.
        imgOriginal.setOnTouchListener(this);
        imgOriginal.setOnClickListener(this);
    }

    /**
     * Sets the slider range, moves it to the selected mode's saved value and sets the label; when
     * the position changes, onProgressChanged runs for the new mode and reapplies that filter.
     * With no mode selected it does nothing.
     */
    private void updateSeekBar() {
        switch (selectedFunction) {
            case MODE_BRIGHTNESS:
                seek_bar.setMax(100);
                seek_bar.setProgress(savedBrightness);
                tv_function_adjust.setText(fragmentactivity.getString(R.string.brightness));
                return;
            case MODE_CONTRAST:
                seek_bar.setMax(100);
                seek_bar.setProgress(savedContrast);
                tv_function_adjust.setText(fragmentactivity.getString(R.string.contrast));
                return;
            case MODE_HUE:
                seek_bar.setMax(100);
                seek_bar.setProgress(savedHue);
                tv_function_adjust.setText(fragmentactivity.getString(R.string.hue));
                return;
            case MODE_TONE:
                seek_bar.setMax(100);
                seek_bar.setProgress(savedTone);
                tv_function_adjust.setText(fragmentactivity.getString(R.string.tone));
                return;
            case MODE_WARMTH:
                // Warmth uses a 0–50 range, while every other mode uses 0–100.
                seek_bar.setMax(50);
                seek_bar.setProgress(savedWarmth);
                tv_function_adjust.setText(fragmentactivity.getString(R.string.warmth));
                return;
            case MODE_FADE:
                seek_bar.setMax(100);
                seek_bar.setProgress(savedFade);
                tv_function_adjust.setText(fragmentactivity.getString(R.string.fade));
                return;
            case MODE_VIGNETTE:
                seek_bar.setMax(100);
                seek_bar.setProgress(savedVignette);
                tv_function_adjust.setText(fragmentactivity.getString(R.string.vignette));
                return;
        }
    }

    /**
     * The bitmap is stored directly on the instance; onViewCreated later loads it into both GPU
     * views through setupFilters.
     */
    public static FragmentAdjust newInstance(Bitmap bitmap) {
        FragmentAdjust f = new FragmentAdjust();
        f.sourceBitmap = bitmap;
        return f;
    }

    /**
     * Returns this so the call can be chained, as in
     * newInstance(bitmap).setResultListener(listener).
     */
    public FragmentAdjust setResultListener(AdjustResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    /**
     * Maps the 0–100 progress to a float, updates each VignetteFilter already in the chain and, if
     * none exists, appends a new one and resets the chain on the view before redrawing.
     */
    public void applyVignette(int progress) {
        // The mapper method name differs from the filter it feeds; the float it returns is passed
        // straight to setVignette.
        float value = FilterValueMapper.fadeValue(progress);

        boolean replaced = false;
        // The search uses the view's current filter, which setupFilters set to filterGroup; any
        // other filter type here would throw ClassCastException.
        for (GPUImageFilter filter : ((FilterChain) img_gpu.getFilter()).getFilters()) {
            if (filter instanceof VignetteFilter) {
                ((VignetteFilter) filter).setVignette(value);
                replaced = true;
            }
        }
        // Only the first vignette change adds the filter. Later changes update it through the
        // loop above.
        if (!replaced) {
            VignetteFilter vignetteFilter = new VignetteFilter();
            vignetteFilter.setVignette(value);

            filterGroup.addFilter(vignetteFilter);
            img_gpu.setFilter(filterGroup);
        }
        img_gpu.requestRender();
    }

    /**
     * Follows the same update-or-append pattern; because the starting chain already holds a
     * BrightnessFilter, the append branch only runs if that filter is gone.
     */
    private void applyBrightness(int progress) {
        float value = FilterValueMapper.brightnessValue(progress);

        boolean replaced = false;
        for (GPUImageFilter filter : ((FilterChain) img_gpu.getFilter()).getFilters()) {
            if (filter instanceof BrightnessFilter) {
                ((BrightnessFilter) filter).setBrightness(value);
                replaced = true;
            }
        }
        // Appending puts the new filter at the end of the chain, so it runs after the filters
        // already added.
        if (!replaced) {
            filterGroup.addFilter(new BrightnessFilter(value));
            img_gpu.setFilter(filterGroup);
        }
        img_gpu.requestRender();
    }

    /**
     * Same pattern for ContrastFilter; the first contrast change appends it after whatever filters
     * already exist.
     */
    private void applyContrast(int progress) {
        float value = FilterValueMapper.contrastValue(progress);

        boolean replaced = false;
        for (GPUImageFilter filter : ((FilterChain) img_gpu.getFilter()).getFilters()) {
            if (filter instanceof ContrastFilter) {
                ((ContrastFilter) filter).setContrast(value);
                replaced = true;
            }
        }
        if (!replaced) {
            filterGroup.addFilter(new ContrastFilter(value));
            img_gpu.setFilter(filterGroup);
        }
        img_gpu.requestRender();
    }

    /**
     * Same pattern for ToneFilter, with the value taken from FilterValueMapper.saturationValue.
     */
    private void applyTone(int progress) {
        float value = FilterValueMapper.saturationValue(progress);

        boolean replaced = false;
        for (GPUImageFilter filter : ((FilterChain) img_gpu.getFilter()).getFilters()) {
            if (filter instanceof ToneFilter) {
                ((ToneFilter) filter).setTone(value);
                replaced = true;
            }
        }
        if (!replaced) {
            filterGroup.addFilter(new ToneFilter(value));
            img_gpu.setFilter(filterGroup);
        }
        img_gpu.requestRender();
    }

    /**
     * Same pattern for FadeFilter, using FilterValueMapper.vignetteValue for the mapped float.
     */
    private void applyFade(int progress) {
        float value = FilterValueMapper.vignetteValue(progress);

        boolean replaced = false;
        for (GPUImageFilter filter : ((FilterChain) img_gpu.getFilter()).getFilters()) {
            if (filter instanceof FadeFilter) {
                ((FadeFilter) filter).setFade(value);
                replaced = true;
            }
        }
        if (!replaced) {
            // Only the first argument follows the slider; the second is fixed at 1 when the filter
            // is created and not changed later.
            filterGroup.addFilter(new FadeFilter(value, 1f));
            img_gpu.setFilter(filterGroup);
        }
        img_gpu.requestRender();
    }

    /**
     * Same pattern for WarmthFilter, mapping through FilterValueMapper.sharpenValue; the slider
     * feeding it runs 0–50.
     */
    public void applyWarmth(int progress) {
        float value = FilterValueMapper.sharpenValue(progress);

        boolean replaced = false;
        for (GPUImageFilter filter : ((FilterChain) img_gpu.getFilter()).getFilters()) {
            if (filter instanceof WarmthFilter) {
                ((WarmthFilter) filter).setWarmth(value);
                replaced = true;
            }
        }
        if (!replaced) {
            // Later changes only call setWarmth, so the two trailing 1f arguments stay as set
            // here.
            filterGroup.addFilter(new WarmthFilter(value, 1f, 1f));
            img_gpu.setFilter(filterGroup);
        }
        img_gpu.requestRender();
    }

    /**
     * The hue mode drives an AmountFilter through FilterValueMapper.gammaValue, using the same
     * update-or-append pattern.
     */
    private void applyHue(int progress) {
        float value = FilterValueMapper.gammaValue(progress);

        boolean replaced = false;
        for (GPUImageFilter filter : ((FilterChain) img_gpu.getFilter()).getFilters()) {
            if (filter instanceof AmountFilter) {
                ((AmountFilter) filter).setAmount(value);
                replaced = true;
            }
        }
        if (!replaced) {
            filterGroup.addFilter(new AmountFilter(value));
            img_gpu.setFilter(filterGroup);
        }
        img_gpu.requestRender();
    }

    /**
     * Showing changes visibility only when the panel is hidden, but it always refreshes the
     * seekbar, so switching modes while the panel is open still loads the new mode's value and
     * label.
     */
    private void setPanelVisible(boolean visible) {
        if (visible) {
            if (!panelVisible) {
                layout_function_adjust.setVisibility(View.VISIBLE);
            }
            // Runs while panelVisible still holds the old state, which updateSeekBar does not
            // read.
            updateSeekBar();
        } else {
            layout_function_adjust.setVisibility(View.GONE);
        }
        panelVisible = visible;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_adjust, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onClick(View v) {
        // While the original is held on screen every button is ignored, so nothing can be saved or
        // changed while the preview is hidden.
        if (showingOriginal) return;
        switch (v.getId()) {
            case R.id.img_back:
                handleBackPressed();
                return;
            case R.id.img_accept:
                // Only the selected mode's live value becomes its saved value before the panel
                // closes.
                commitSavedValues();
                setPanelVisible(false);
                return;
            case R.id.img_cancel:
                setPanelVisible(false);
                // Hiding first and then resetting moves the slider back to the saved value, which
                // reruns onProgressChanged when the position changes and so restores the preview
                // filter.
                resetSeekBar();
                return;
            case R.id.tv_save:
                commitSavedValues();
                setPanelVisible(false);
                // Commits the selected mode, then renders the whole current chain on the full
                // source bitmap; deliverResult runs when FilterTask reports back.
                processFinalImage(sourceBitmap, this.img_gpu.getFilter(), FragmentAdjust.this::deliverResult);
                return;
            case R.id.adjust_brightness:
                selectedFunction = MODE_BRIGHTNESS;
                setPanelVisible(true);
                return;
            case R.id.adjust_contrast:
                selectedFunction = MODE_CONTRAST;
                setPanelVisible(true);
                return;
            case R.id.adjust_hue:
                selectedFunction = MODE_HUE;
                setPanelVisible(true);
                return;
            case R.id.adjust_tone:
                selectedFunction = MODE_TONE;
                setPanelVisible(true);
                return;
            case R.id.adjust_warmth:
                selectedFunction = MODE_WARMTH;
                setPanelVisible(true);
                return;
            case R.id.adjust_fade:
                selectedFunction = MODE_FADE;
                setPanelVisible(true);
                return;
            case R.id.adjust_vignette:
                selectedFunction = MODE_VIGNETTE;
                setPanelVisible(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every progress change, user-driven or set in code. It applies the filter first
        // and then records the live value; with no mode selected (-1) nothing happens.
        switch (selectedFunction) {
            case MODE_BRIGHTNESS:
                applyBrightness(progress);
                brightnessValue = progress;
                return;
            case MODE_CONTRAST:
                applyContrast(progress);
                contrastValue = progress;
                return;
            case MODE_HUE:
                applyHue(progress);
                hueValue = progress;
                return;
            case MODE_TONE:
                applyTone(progress);
                toneValue = progress;
                return;
            case MODE_WARMTH:
                applyWarmth(progress);
                warmthValue = progress;
                return;
            case MODE_FADE:
                applyFade(progress);
                fadeValue = progress;
                return;
            case MODE_VIGNETTE:
                applyVignette(progress);
                vignetteValue = progress;
                return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Holding the button swaps in the original view, and releasing or cancelling it swaps back.
        if (v.getId() == R.id.img_original_adjust) {
            // Only DOWN, UP and CANCEL are acted on; moves in between leave the current view
            // showing.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                img_gpu_original.setVisibility(View.VISIBLE);
                img_gpu.setVisibility(View.INVISIBLE);
                showingOriginal = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                img_gpu.setVisibility(View.VISIBLE);
                img_gpu_original.setVisibility(View.INVISIBLE);
                showingOriginal = false;
            }
        }
        // Returning false leaves the event unconsumed, so the view's normal handling and its click
        // listener still run.
        return false;
    }

    public void handleBackPressed() {
        // With the panel open, back closes it and drops unaccepted changes for the selected mode;
        // otherwise it asks the host, which must be a PhotoEditActivity, to pop this editor.
        if (panelVisible) {
            setPanelVisible(false);
            resetSeekBar();
        } else {
            ((PhotoEditActivity) this.fragmentactivity).popEditorFragment();
        }
    }

    /**
     * Copies only the selected mode's live value to its saved value; other modes keep their last
     * saved values, and -1 matches no case.
     */
    private void commitSavedValues() {
        switch (selectedFunction) {
            case MODE_BRIGHTNESS:
                savedBrightness = brightnessValue;
                return;
            case MODE_CONTRAST:
                savedContrast = contrastValue;
                return;
            case MODE_HUE:
                savedHue = hueValue;
                return;
            case MODE_TONE:
                savedTone = toneValue;
                return;
            case MODE_WARMTH:
                savedWarmth = warmthValue;
                return;
            case MODE_FADE:
                savedFade = fadeValue;
                return;
            case MODE_VIGNETTE:
                savedVignette = vignetteValue;
                return;
        }
    }

    // restores the selected value from its saved one and shows it on the seekbar
    private void resetSeekBar() {
        switch (selectedFunction) {
            case MODE_BRIGHTNESS:
                brightnessValue = savedBrightness;
                seek_bar.setMax(100);
                // Moving the slider to the restored value calls onProgressChanged when the
                // position changes, which reapplies the filter and writes the same value back into
                // the live field.
                seek_bar.setProgress(brightnessValue);
                return;
            case MODE_CONTRAST:
                contrastValue = savedContrast;
                seek_bar.setMax(100);
                seek_bar.setProgress(contrastValue);
                return;
            case MODE_HUE:
                hueValue = savedHue;
                seek_bar.setMax(100);
                seek_bar.setProgress(hueValue);
                return;
            case MODE_TONE:
                toneValue = savedTone;
                seek_bar.setMax(100);
                seek_bar.setProgress(toneValue);
                return;
            case MODE_WARMTH:
                warmthValue = savedWarmth;
                seek_bar.setMax(50);
                seek_bar.setProgress(warmthValue);
                return;
            case MODE_FADE:
                fadeValue = savedFade;
                seek_bar.setMax(100);
                seek_bar.setProgress(fadeValue);
                return;
            case MODE_VIGNETTE:
                vignetteValue = savedVignette;
                seek_bar.setMax(100);
                seek_bar.setProgress(vignetteValue);
                return;
        }
    }

    /**
     * The listener is optional; the back press runs either way, so the screen closes after saving
     * even when no listener is set.
     */
    public void deliverResult(Bitmap processed) {
        if (resultListener != null) resultListener.onResult(processed);
        fragmentactivity.onBackPressed();
    }

    // runs the filter on the bitmap and reports the result to the callback
    private void processFinalImage(Bitmap src, GPUImageFilter filter,
                                   OnPostFilteredListener callback) {
        // Filtering runs through FilterTask.runAsync, and the wrapped callback gets the finished
        // bitmap once it is done.
        FilterTask.runAsync(src, filter, new PostFilterCallback(filter, callback));
    }

    // receives the resulting bitmap from FilterTask
    public class PostFilterCallback implements OnPostFilteredListener {
        public final GPUImageFilter filter;
        public final OnPostFilteredListener callback;

        public PostFilterCallback(GPUImageFilter f, OnPostFilteredListener cb) {
            this.filter = f;
            this.callback = cb;
        }

        @Override
        public void onPostFiltered(Bitmap bitmap) {
            // Passes the filtered bitmap unchanged to the wrapped callback, which for the save
            // button is deliverResult.
            callback.onPostFiltered(bitmap);
        }
    }

    // callback for delivering the processed image to the caller
    public interface AdjustResultListener {
        /**
         * Receives the bitmap rendered from the full filter chain when the user saves.
         */
        void onResult(Bitmap bitmap);
    }
}
