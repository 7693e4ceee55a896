/*
 * Builds one page of a swipeable tutorial, picking its layout from the page position and total
 * page count kept in the fragment arguments. With six pages, position 4 shows the page from
 * inflateTutorialPart6 and the button page moves to position 5. With any other count, the button
 * page sits at position 4. Only the button page wires a click handler, which calls the listener
 * the host set or, when none was set, the host activity cast to OnButtonClickListener.
 */
package br.com.torrario.budweiser.greatexperience.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.torrario.android.customfont.TypefacedTextView;
import br.com.torrario.budweiser.greatexperience.R;

public class TutorialFragment extends Fragment implements View.OnClickListener {
    private int count;
    private int position;
    private OnButtonClickListener onButtonClickListener;
    private Button mButton;

    /**
     * Fired by the button on the final page.
     */
    public interface OnButtonClickListener {
        public void onButtonClick();
    }

    /**
     * Public no-argument constructor the system uses to re-create the fragment; position and count
     * then come back from the saved arguments.
     */
    public TutorialFragment() {
    }

    /**
     * Position and count go into the fragment's arguments, so a fragment the system re-creates
     * keeps them.
     */
    public TutorialFragment(int position, int count) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("count", count);
        setArguments(args);
    }

    public static TutorialFragment newInstance(int position, int count) {
        return new TutorialFragment(position, count);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Read from the arguments on every view creation, so a re-created fragment renders the
        // same page as before.
        position = getArguments().getInt("position");
        count = getArguments().getInt("count");
        // Six pages insert the part 6 page at position 4 and shift part 5, the button page, to
        // position 5.
        if (count == 6) {
            switch (position) {
                case 0:
                    view = inflateTutorialPart1(inflater, container);
                    break;
                case 1:
                    view = inflateTutorialPart2(inflater, container);
                    break;
                case 2:
                    view = inflateTutorialPart3(inflater, container);
                    break;
                case 3:
                    view = inflateTutorialPart4(inflater, container);
                    break;
                case 4:
                    view = inflateTutorialPart6(inflater, container);
                    break;
                case 5:
                    view = inflateTutorialPart5(inflater, container);
                    break;
            }
        } else {
            // Here five pages are expected; a position outside 0 to 4 (or 0 to 5 above) leaves
            // view null.
            switch (position) {
                case 0:
                    view = inflateTutorialPart1(inflater, container);
                    break;
                case 1:
                    view = inflateTutorialPart2(inflater, container);
                    break;
                case 2:
                    view = inflateTutorialPart3(inflater, container);
                    break;
                case 3:
                    view = inflateTutorialPart4(inflater, container);
                    break;
                case 4:
                    view = inflateTutorialPart5(inflater, container);
                    break;
            }
        }
        return view;
    }

    private View inflateTutorialPart1(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_tutorial_1, container, false);
        TextView mTextView = (TextView) v.findViewById(R.id.tutorial_1_title);
        // An HTML entity rendered by Html.fromHtml fills the placeholder in the string resource;
        // String.format turns the result into plain text.
        String text = String.format(getString(R.string.title_tutorial_1), Html.fromHtml("&#8482"));
        mTextView.setText(text);
        return v;
    }

    private View inflateTutorialPart2(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_tutorial_2, container, false);
        TextView mTextView = (TextView) v.findViewById(R.id.tutorial_2_label);
        String text = String.format(getString(R.string.label_tutorial_2), Html.fromHtml("&#8482"));
        mTextView.setText(text);
        return v;
    }

    private View inflateTutorialPart3(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tutorial_3, container, false);
    }

    private View inflateTutorialPart4(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tutorial_4, container, false);
    }

    private View inflateTutorialPart6(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_tutorial_6, container, false);
        String text = String.format(getString(R.string.videowall_tutorial_message), Html.fromHtml("&#8482"));
        TypefacedTextView tutorial_6_label = (TypefacedTextView) v.findViewById(R.id.tutorial_6_label);
        tutorial_6_label.setText(text);
        return v;
    }

    private View inflateTutorialPart5(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_tutorial_5, container, false);
        String text = String.format(getString(R.string.label_tutorial_5), Html.fromHtml("&#8482"));
        TextView mTextView = (TextView) v.findViewById(R.id.tutorial_5_label);
        mTextView.setText(text);
        // mButton is set only when this page is built; the other pages leave it null.
        mButton = (Button) v.findViewById(R.id.tutorial_button);
        mButton.setOnClickListener(this);
        return v;
    }


    @Override
    public void onClick(View v) {
        // A fragment the system re-created has no listener set; its activity, the tutorial, is
        // the listener then.
        if (onButtonClickListener == null)
            onButtonClickListener = (OnButtonClickListener) getActivity();
        // The activity cast throws if the host does not implement OnButtonClickListener.
        onButtonClickListener.onButtonClick();
    }
}
