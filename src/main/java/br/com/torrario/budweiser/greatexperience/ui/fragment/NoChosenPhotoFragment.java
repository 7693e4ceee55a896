/*
 * Placeholder fragment for the chosen photos area: it only inflates a fixed layout and keeps no
 * state.
 */
package br.com.torrario.budweiser.greatexperience.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torrario.budweiser.greatexperience.R;

/**
 * Shown in place of the chosen photos while none is chosen.
 */
public class NoChosenPhotoFragment extends Fragment {

	public static NoChosenPhotoFragment newInstance() {
		return new NoChosenPhotoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_no_chosen_photo, container, false);
	}
}
