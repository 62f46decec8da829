/*
 * Binds topic rows from a list of Sh_Flower items, showing each title and its first letter, and
 * opens a bottom sheet when a row is tapped. The tap runs a distinct query on the books table for
 * rows whose fav column equals the tapped item's id. It then hands those rows to a
 * RecyclerViewAdapterbook inside the sheet. The context given to the constructor is kept and
 * reused to resolve the row background, build the dialog and open the DBAdapter.
 */
package app.obbefen.maktab.rv;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.obbefen.maktab.R;
import app.obbefen.maktab.db.DBAdapter;
import app.obbefen.maktab.db.Sh_Flower;
import app.obbefen.maktab.lib.MaterialColorPalette;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    /**
     * Backing list, read by position at bind time and again at click time; its size is the item
     * count.
     */
    public List<Sh_Flower> flowers;
    public final TypedValue selectableBackground = new TypedValue();
    public int backgroundResId;
    public Context context;

    public RecyclerViewAdapter(Context context, List<Sh_Flower> items ) {
        // Resolves the theme's selectableItemBackground attribute, following references, so
        // resourceId holds a drawable id that onCreateViewHolder applies to every new row.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, selectableBackground, true);
        backgroundResId = selectableBackground.resourceId;
        flowers = items;
        this.context = context;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final ImageView avatar;
        public final TextView titleText;
        public final TextView subtitleText;

        /**
         * Id of the item this holder was last bound to, refreshed on each bind.
         */
        public int flowerId;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            titleText = itemView.findViewById(R.id.txt1);
            subtitleText = itemView.findViewById(R.id.txt2);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleText.getText();
        }
    }
    @Override
    public int getItemCount() {
        return flowers.size();
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.flowerId = flowers.get(position).id;
        holder.titleText.setText(flowers.get(position).title);
        // Shows only the first character of the title, so each title must be non-empty;
        // substring(0, 1) throws on an empty string.
        holder.subtitleText.setText(flowers.get(position).title.substring(0, 1));
        holder.rowView.setOnClickListener(view -> {
            // Name and id come from the position captured when this row was bound, not from the
            // holder's current position.
            String name = flowers.get(position).title;
            int id = flowers.get(position).id;

            // Bottom sheet listing the books that belong to this topic
            BottomSheetDialog dialogView = new BottomSheetDialog(context);
            dialogView.setContentView(R.layout.bottom_recycler_view);
            final ImageView back = dialogView.findViewById(R.id.appbar_back);
            final RecyclerView recyclerView = dialogView.findViewById(R.id.recylcerViewz);

            final TextView title = dialogView.findViewById(R.id.textcc);
            title.setText(name);

            DBAdapter db = new DBAdapter(context);
            db.open();
            // This local list shadows the field and holds only the books for the tapped topic; for
            // example, id 7 gives the selection fav == '7', and readCursor turns the matching rows
            // into Sh_Flower items.
            List<Sh_Flower> flowers = db.readCursor(db.database.query(true, "books", db.columnNames, "fav == '" + id + "'" , null, null, null, null, null));
            // The helper is closed before the sheet is shown, because the rows have already been
            // copied into the list.
            db.dbHelper.close();
            RecyclerViewAdapterbook recyclerViewAdapter = new RecyclerViewAdapterbook(context, flowers);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(recyclerViewAdapter);
            back.setOnClickListener(v -> dialogView.dismiss());
            dialogView.show();
        });
        holder.avatar.setColorFilter(MaterialColorPalette.getColor("200"));
    }


    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.list_item_topics, parent, false);
        // Gives each inflated row the themed selectable background resolved in the constructor.
        item.setBackgroundResource(backgroundResId);
        return new ViewHolder(item);
    }
}
