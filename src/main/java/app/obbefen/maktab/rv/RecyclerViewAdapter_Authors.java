/*
 * Binds author rows, showing each name, or "..." for a blank one, and opens a bottom sheet when a
 * row is tapped. The sheet lists the books that DBAdapter.findBySub returns for the author's id,
 * drawn by RecyclerViewAdapterbook, and its back icon dismisses it. The context stored by the
 * constructor resolves the row background and also builds the dialog and the database adapter.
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

public class RecyclerViewAdapter_Authors extends RecyclerView.Adapter<RecyclerViewAdapter_Authors.ViewHolder> {
    /**
     * Author items indexed by adapter position; getItemCount returns its size.
     */
    public List<Sh_Flower> authors;
    public final TypedValue selectableBackground = new TypedValue();
    public int backgroundResId;
    public Context context;




    public RecyclerViewAdapter_Authors(Context context, List<Sh_Flower> items ) {
        // Resolves selectableItemBackground, following theme references, into a drawable id that
        // is set as the background of every created row.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, selectableBackground, true);
        backgroundResId = selectableBackground.resourceId;
        authors = items;
        this.context = context;



    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final ImageView avatar;
        public final TextView titleText;
        public final TextView subtitleText;

        /**
         * Set on each bind to the id of the author shown in this row.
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
        return authors.size();
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.flowerId = authors.get(position).id;







        // Only a title of exactly one space counts as blank and is shown as "..."; an empty string
        // or other whitespace is shown as it is.
        if (authors.get(position).title.equals(" ")) {

            holder.titleText.setText("...");

        } else {
            holder.titleText.setText(authors.get(position).title);

        }


        // The subtitle view is never assigned in this adapter, so it keeps whatever the
        // list_item_authors layout defines.
        holder.rowView.setOnClickListener(view -> {
            // Reads the list at the position captured at bind time to get the sheet's heading and
            // the author id.
            String name = authors.get(position).title;
            int id = authors.get(position).id;

            // Bottom sheet listing the books of this author
            BottomSheetDialog dialogView = new BottomSheetDialog(context);
            dialogView.setContentView(R.layout.bottom_recycler_view);
            final ImageView back = dialogView.findViewById(R.id.appbar_back);
            final RecyclerView recyclerView = dialogView.findViewById(R.id.recylcerViewz);

            final TextView title = dialogView.findViewById(R.id.textcc);
            title.setText(name);

            DBAdapter db = new DBAdapter(context);
            db.open();
            // Result list for the sheet; the helper is closed right after, once the rows are held
            // in the list.
            List<Sh_Flower> flowers = db.findBySub(id);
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
    public RecyclerViewAdapter_Authors.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.list_item_authors, parent, false);
        // Each new row gets the selectable background resolved in the constructor.
        item.setBackgroundResource(backgroundResId);
        return new ViewHolder(item);
    }
}
