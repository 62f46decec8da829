/*
 * Holds one row from any of the tables read in this package, and can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle fields in the
 * same order, since a Parcel is read back positionally.
 */
package app.obbefen.maktab.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data Container Class
 * 
 */
public class Sh_Flower implements Parcelable {
	public int id;
	public String title, content, subTitle, extra1, more, extra2, extra3;
	public int fav, pay, subId;

	public Sh_Flower() {
	}

	@Override
	public String toString() {
		// Lists and adapters that call toString show the title.
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeString(title);
		parcel.writeString(content);
		parcel.writeString(subTitle);
		parcel.writeString(extra1);
		parcel.writeInt(fav);
		parcel.writeInt(pay);
		parcel.writeString(more);
		parcel.writeString(extra2);
		parcel.writeString(extra3);
	}

	public static final Parcelable.Creator<Sh_Flower> CREATOR = new Parcelable.Creator<Sh_Flower>() {

		@Override
		public Sh_Flower createFromParcel(Parcel source) {
			return new Sh_Flower(source);
		}

		@Override
		public Sh_Flower[] newArray(int size) {
			return new Sh_Flower[size];
		}

	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them: id, title, content, subTitle,
	 * extra1, fav, pay, more, extra2, extra3.
	 */
	public Sh_Flower(Parcel parcel) {
		this.id = parcel.readInt();
		this.title = parcel.readString();
		this.content = parcel.readString();
		this.subTitle = parcel.readString();
		this.extra1 = parcel.readString();
		this.fav = parcel.readInt();
		this.pay = parcel.readInt();
		this.more = parcel.readString();
		this.extra2 = parcel.readString();
		this.extra3 = parcel.readString();
	}
}
