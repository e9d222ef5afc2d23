// Stand-in for com.carouseldemo.controls.CoverAdapterView, from the carousel demo's cover
// flow, which can't be had here (no registry this project reaches serves it): the listener
// types HomeActivity gives its carousel, on the framework's Gallery. The parent the
// listeners get is the carousel itself; T is the adapter type, as in the callers'
// CoverAdapterView<?>.
package com.carouseldemo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public abstract class CoverAdapterView<T extends Adapter> extends Gallery {

	public interface OnItemSelectedListener {
		void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(CoverAdapterView<?> parent);
	}

	public interface OnItemClickListener {
		void onItemClick(CoverAdapterView<?> parent, View view, int position, long id);
	}

	public CoverAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(CoverAdapterView.this, view, position, id);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(CoverAdapterView.this);
			}
		});
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(CoverAdapterView.this, view, position, id);
			}
		});
	}
}
