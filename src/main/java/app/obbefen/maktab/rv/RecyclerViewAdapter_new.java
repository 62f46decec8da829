/*
 * Binds book cards showing the title, the description flattened to one line and the author's name,
 * and opens DetailActivity with the book id when a card is tapped. On each bind it scale-animates
 * rows reached for the first time. It then looks up the author's name in the authors table through
 * a new DBAdapter_Author.DatabaseHelper, keyed by the item's subId, and closes the cursor and
 * helper before returning. getItemViewType sorts positions into three types, which
 * onCreateViewHolder receives.
 */
package app.obbefen.maktab.rv;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.obbefen.maktab.R;
import app.obbefen.maktab.activity.DetailActivity;
import app.obbefen.maktab.db.DBAdapter_Author;
import app.obbefen.maktab.db.Sh_Flower;
import app.obbefen.maktab.lib.MaterialColorPalette;

import java.util.List;

public class  RecyclerViewAdapter_new extends RecyclerView.Adapter<RecyclerViewAdapter_new.ViewHolder> {
    public List<Sh_Flower> items;
    public TypedValue selectableBackground = new TypedValue();
    /**
     * Furthest position animated so far; the starting value of -1 lets position 0 animate on its
     * first bind.
     */
    public int lastAnimatedPosition = -1;






    /**
     * Kept so that binding can open the author database helper.
     */
    public Context context;


    public RecyclerViewAdapter_new(Context context, List<Sh_Flower> items) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, selectableBackground, true);
        this.items = items;
        this.context = context;

    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final ImageView avatar;
        /**
         * Found under the avatarz id and tinted on every bind.
         */
        public final ImageView avatarSecondary;
        public final TextView titleText;
        public final TextView subtitleText;
        public final TextView detailText;
        public final CardView cardClick;
        public int flowerId;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            avatarSecondary = itemView.findViewById(R.id.avatarz);
            titleText = itemView.findViewById(R.id.txt1);
            subtitleText = itemView.findViewById(R.id.txt2);
            detailText = itemView.findViewById(R.id.txt3);
            cardClick = itemView.findViewById(R.id.card_click);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleText.getText();
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 gives type 0; positions 3, 6, 9 and so on give type 2 because position % 3 ==
        // 0; every other position, such as 1, 2, 4 or 5, gives type 1.
        if (position == 0) {
            return 0;
        } else if (position % 3 == 0) {

            return 2;
        } else {

            return 1;
        }
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.flowerId = items.get(position).id;
        holder.titleText.setText(items.get(position).title);
        // Each newline in the description becomes eight spaces, so "a\nb" shows as "a        b";
        // more must be non-null.
        holder.detailText.setText(items.get(position).more.replace("\n", "        "));
        // Only positions beyond the furthest one animated so far scale in, so scrolling back does
        // not replay the effect; after binding 0 through 8, rebinding 5 skips the animation.
        if (position > lastAnimatedPosition)
        {

            // Grows from 40% to full size around the row's own centre (pivot 0.5 of its width and
            // height) over 300 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.4f, 1f, 0.4f, 1f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            holder.rowView.startAnimation(scaleAnimation);

            lastAnimatedPosition = position;
        }
        holder.avatarSecondary.setColorFilter(MaterialColorPalette.getColor("200"));
        String title = null;
        // Look up the author's name by the book's author id
        String[] columns= new String[]{"id", "name",
                "information","birthhigriyear",
                "deathhigriyear"};
        DBAdapter_Author.DatabaseHelper dbHelper=new DBAdapter_Author.DatabaseHelper(context);
        SQLiteDatabase database=dbHelper.getWritableDatabase();
        Cursor cursor;
        // Selects the author whose id matches the book's subId; for example, subId 12 gives the
        // selection id == '12'.
        cursor=database.query(true, "authors", columns, "id == '"+items.get(position).subId+"' ", null, null, null, null, null);

        // Only the first matching row's name is used; with no match, title stays null.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            title = cursor.getString(
                    cursor.getColumnIndex("name"));
        }
        // The cursor and helper are closed on every bind, so each bind opens the database again.
        cursor.close();

        dbHelper.close();

        // A missing or empty name is shown as "..." in the subtitle.
        if (title!=null&&!title.isEmpty()) {

            holder.subtitleText.setText(title);
        } else {
            holder.subtitleText.setText("...");

        }





        holder.cardClick.setOnClickListener(view -> {
            Context context = view.getContext();
            Intent intent = new Intent(context, DetailActivity.class);
            // Reads holder.flowerId at click time, so a recycled holder sends the id of the book
            // it currently shows.
            intent.putExtra("flower_name", holder.flowerId);

            context.startActivity(intent);
        });
    }


    /**
     * Whatever viewType arrives, the returned holder wraps the list_item_new view.
     */
    @Override
    public RecyclerViewAdapter_new.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.list_item_new, parent, false);
        View item2 = inflater.inflate(R.layout.list_item_z, parent, false);
        View item3 = inflater.inflate(R.layout.list_item_zz, parent, false);
        if (viewType == 0) {
            return new ViewHolder(item);
        } else if (viewType == 2) {
            return new ViewHolder(item);
        } else {
            return new ViewHolder(item);
        }


    }

}
