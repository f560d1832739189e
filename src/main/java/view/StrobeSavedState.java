/*
 * Holds a view's checked flag across state saving. It writes the flag as 1 or 0 after the
 * superclass state, and the parcel constructor that CREATOR calls reads it back in that order. A
 * state built from a Parcelable starts unchecked.
 */
package view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

final class StrobeSavedState extends View.BaseSavedState {
	public static final Parcelable.Creator<StrobeSavedState> CREATOR = new Parcelable.Creator<StrobeSavedState>() {
		@Override
		public final StrobeSavedState createFromParcel(Parcel in) {
			return new StrobeSavedState(in);
		}

		@Override
		public final StrobeSavedState[] newArray(int size) {
			return new StrobeSavedState[size];
		}
	};
	protected boolean checked;

	private StrobeSavedState(Parcel in) {
		super(in);
		checked = in.readInt() == 1;
	}

	protected StrobeSavedState(Parcelable parcelable) {
		super(parcelable);
	}

	@Override
	public final void writeToParcel(Parcel out, int i) {
		super.writeToParcel(out, i);
		out.writeInt(checked ? 1 : 0);
	}
}
