package com.sydato.android.app.activity.attendees.popup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.R;

import de.greenrobot.event.EventBus;

/**
 * Shows a PopupContent as a dialog with a primary button and a cancel button. The content reaches
 * the dialog through a sticky EventBus event, not through the arguments bundle, which stays empty.
 */
public class AttendeeDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "FRAGMENT_ATTENDEE_DIALOG";

    public interface DialogClickListener {
        void onPrimaryActionClick();
        void onCloseActionClick();
    }

    private final float SCREEN_PERCENTAGE = 0.75f;

    private PopupContent popupContent;

    private TextView mainTextView;
    private TextView subTextView;

    private Button primaryActionView;

    private View contentView;

    private Dialog dialog;

    private DialogClickListener dialogClickListener;

    private ActionResponseCallback actionResponseCallback;

    private View.OnClickListener primaryActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPrimaryAction();
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onCloseAction();
        }
    };

    public AttendeeDialogFragment() {
    }

    public static AttendeeDialogFragment newInstance(PopupContent popupContent) {
        AttendeeDialogFragment frag = new AttendeeDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);

        // The content is posted as a sticky event. Only one PopupContent is held at a time, so a
        // second newInstance call before this dialog is created replaces the first one's content.
        saveContent(popupContent);

        return frag;
    }

    public void setCallbackListener(ActionResponseCallback actionResponseCallback) {
        this.actionResponseCallback = actionResponseCallback;
    }

    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    public void show(Activity activity) {
        show(activity.getFragmentManager(), FRAGMENT_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and with it the listeners and callback, across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance the dismiss message is cleared first. Otherwise tearing down
        // the view would run the fragment's dismiss handling. The dismiss listener itself belongs
        // to the fragment and cannot be replaced.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This removes the sticky event, so a later call returns null unless newInstance posts
        // again. A retained instance whose dialog is recreated keeps the content it already has.
        if (popupContent == null) {
            popupContent = restoreContent();
        }

        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_attendee_dialog, null);

        bindView(contentView);

        dialog = createDialog(contentView);

        // Delay setting the position until the height is measured
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed before doing anything else, so the content is positioned once per
                // created dialog and not on every draw.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                int contentHeight = contentView.getMeasuredHeight();
                setContentPosition(dialog, contentHeight);
                // Returning true lets this frame draw.
                return true;
            }
        });

        return dialog;
    }

    /**
     * Binds the content view resource to the provided PopupContent content.
     */
    private void bindView(View contentView) {
        primaryActionView = (Button) contentView.findViewById(R.id.primaryAction);
        primaryActionView.setOnClickListener(primaryActionClickListener);

        View cancelView = contentView.findViewById(R.id.cancelAction);
        cancelView.setOnClickListener(closeClickListener);

        mainTextView = (TextView) contentView.findViewById(R.id.mainTextView);
        subTextView = (TextView) contentView.findViewById(R.id.subTextView);

        mainTextView.setText(popupContent.mainText);
        subTextView.setText(popupContent.subText);
        primaryActionView.setText(popupContent.actionText);
    }

    /**
     * Calculates the dialog height based on the Height of DecorView's visible window.
     */
    private int getDialogHeight() {
        Rect displayRectangle = new Rect();
        Window window = this.getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // For example, a visible frame 1920 px tall gives 1440.
        return (int) (displayRectangle.height() * SCREEN_PERCENTAGE);
    }

    /**
     * Instantiates a new alert dialog and sets its height to 75% of the visible window height.
     */
    private Dialog createDialog(View contentView) {
        int dialogHeight = getDialogHeight();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(contentView, 0, 0, 0, 0);
        // create alert dialog
        Dialog dialog = alertDialogBuilder.create();

        // adjust dialog window attributes
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The height is fixed to 75% of the visible frame, and the width follows the content.
        params.height = dialogHeight;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    /**
     * Moves the dialog's content view 1/4 of the way down the dialog and centers it.
     */
    private void setContentPosition(Dialog dialog, int contentHeight) {
        int dialogHeight = getDialogHeight();

        // 1/4 the total difference between the two is how much the content should be down the dialog
        int contentPadding = (dialogHeight - contentHeight)/4;

        ViewGroup dialogDecorViewGroup = (ViewGroup) dialog.getWindow().getDecorView();
        // The first decor child's layout params must be FrameLayout.LayoutParams, or the casts
        // below throw ClassCastException.
        View contentContainer = dialogDecorViewGroup.getChildAt(0);

        ViewGroup.LayoutParams contentParams = contentContainer.getLayoutParams();

        ((FrameLayout.LayoutParams) contentParams).topMargin = contentPadding;
        ((FrameLayout.LayoutParams) contentParams).gravity = Gravity.CENTER;

        contentContainer.setLayoutParams(contentParams);

    }

    private static void saveContent(PopupContent popupContent) {
        EventBus.getDefault().postSticky(popupContent);
    }

    private PopupContent restoreContent() {
        return EventBus.getDefault().removeStickyEvent(PopupContent.class);
    }

    private void onPrimaryAction() {

        if (dialogClickListener != null) {
            dialogClickListener.onPrimaryActionClick();
        }
        // The listener hears the click before the action runs. The dialog is dismissed in every
        // case.
        if (popupContent!=null) {
            // actionResponseCallback is null unless setCallbackListener was called.
            popupContent.action.run(actionResponseCallback);
        }
        dismiss();
    }

    private void onCloseAction() {
        if (dialogClickListener != null) {
            dialogClickListener.onCloseActionClick();
        }
        dismiss();
    }
}
