/*
 * Binds book rows, such as those shown in the bottom sheets opened by the topic and author
 * adapters, with each title, its first letter and the author's name. Each bind reads the author
 * name from the authors table by the item's subId through a new DBAdapter_Author.DatabaseHelper,
 * then closes it. A row with no name hides its detail line. Tapping a row starts DetailActivity
 * with the book id under the "flower_name" extra.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.obbefen.maktab.R;
import app.obbefen.maktab.activity.DetailActivity;
import app.obbefen.maktab.db.DBAdapter_Author;
import app.obbefen.maktab.db.Sh_Flower;
import app.obbefen.maktab.lib.MaterialColorPalette;

import java.util.List;

public class RecyclerViewAdapterbook extends RecyclerView.Adapter<RecyclerViewAdapterbook.ViewHolder> {
    /**
     * Books shown, indexed by adapter position.
     */
    public List<Sh_Flower> items;
    public final TypedValue selectableBackground = new TypedValue();
    public int backgroundResId;
    public Context context;


    public RecyclerViewAdapterbook(Context context, List<Sh_Flower> items ) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, selectableBackground, true);
        // Drawable id resolved from the theme's selectableItemBackground, following references,
        // and applied to each created row.
        backgroundResId = selectableBackground.resourceId;
        this.items = items;
        this.context = context;

    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final ImageView avatar;
        public final TextView titleText;
        public final TextView subtitleText;
        public final TextView detailText;

        /**
         * Id of the book currently bound to this holder, read at click time.
         */
        public int flowerId;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            titleText = itemView.findViewById(R.id.txt1);
            subtitleText = itemView.findViewById(R.id.txt2);
            detailText = itemView.findViewById(R.id.txt3);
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
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.flowerId = items.get(position).id;
        holder.titleText.setText(items.get(position).title);
        // Requires a non-empty title, since substring(0, 1) throws on an empty string.
        holder.subtitleText.setText(items.get(position).title.substring(0, 1));
        holder.rowView.setOnClickListener(view -> {
            Context context = view.getContext();
            Intent intent = new Intent(context, DetailActivity.class);
            // Reading holder.flowerId inside the listener sends the id of whatever book the
            // recycled holder shows when tapped.
            intent.putExtra("flower_name", holder.flowerId);

            context.startActivity(intent);
        });
        holder.avatar.setColorFilter(MaterialColorPalette.getColor("200"));
        String title = null;
        // Look up the author's name by the book's author id
        String[] columns= new String[]{"id", "name",
                "information","birthhigriyear",
                "deathhigriyear"};
        DBAdapter_Author.DatabaseHelper dbHelper=new DBAdapter_Author.DatabaseHelper(context);
        SQLiteDatabase database=dbHelper.getWritableDatabase();
        Cursor cursor;
        // Selects the author whose id equals the book's subId; for example, subId 12 gives the
        // selection id == '12'.
        cursor=database.query(true, "authors", columns, "id == '"+items.get(position).subId+"' ", null, null, null, null, null);

        // Only the first matching row's name is taken; with no match, title stays null.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            title = cursor.getString(
                    cursor.getColumnIndex("name"));
        }
        cursor.close();

        // The helper is closed on every bind, after the cursor, so each bind opens the database
        // again.
        dbHelper.close();

        // With a name present, the detail line shows it and is made visible again, which matters
        // for a holder that was hidden on an earlier bind.
        if (title!=null&&!title.isEmpty()) {

            holder.detailText.setText(title);
            holder.detailText.setVisibility(View.VISIBLE);
        } else {
            holder.detailText .setText("...");
            // GONE hides the line and frees its space, so the "..." text set just before is not
            // shown.
            holder.detailText.setVisibility(View.GONE);

        }
    }


    @Override
    public RecyclerViewAdapterbook.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.list_item_bottom_book, parent, false);
        // Each new row gets the selectable background resolved in the constructor.
        item.setBackgroundResource(backgroundResId);
        return new ViewHolder(item);
    }
}
