/*
 * Binds Sh_Flower items into cards that show each title and its first letter. Tapping a card
 * starts DetailActivity with the item's id under the "flower_name" extra and swaps screens with a
 * fade. It then finishes the current activity, so the card must belong to a view whose context is
 * an Activity.
 */
package app.obbefen.maktab.rv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.obbefen.maktab.R;
import app.obbefen.maktab.activity.DetailActivity;
import app.obbefen.maktab.db.Sh_Flower;
import app.obbefen.maktab.lib.MaterialColorPalette;

import java.util.List;

public class RecyclerViewAdapter_Autor extends RecyclerView.Adapter<RecyclerViewAdapter_Autor.ViewHolder> {
    /**
     * Items shown, indexed by adapter position.
     */
    public List<Sh_Flower> items;
    public final TypedValue selectableBackground = new TypedValue();
    public int backgroundResId;


    public RecyclerViewAdapter_Autor(Context context, List<Sh_Flower> items) {
        // Resolves selectableItemBackground, following theme references, into the drawable id
        // applied to each created row.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, selectableBackground, true);
        backgroundResId = selectableBackground.resourceId;
        this.items = items;

    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final ImageView avatar;
        public final TextView titleText;
        public final TextView subtitleText;
        public final CardView cardClick;

        /**
         * Id of the item currently bound to this holder, read when the card is tapped.
         */
        public int flowerId;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            avatar = itemView.findViewById(R.id.avatar);
            titleText = itemView.findViewById(R.id.txt1);
            subtitleText = itemView.findViewById(R.id.txt2);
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
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.flowerId = items.get(position).id;
        holder.titleText.setText(items.get(position).title);
        // Requires a non-empty title, since substring(0, 1) throws on an empty string.
        holder.subtitleText.setText(items.get(position).title.substring(0, 1));
        // Only the card view reacts to taps here, not the whole row.
        holder.cardClick.setOnClickListener(view -> {
            Context context = view.getContext();
            Intent intent = new Intent(context, DetailActivity.class);
            // Reads holder.flowerId at click time, so a recycled holder passes the id of the item
            // it shows now.
            intent.putExtra("flower_name", holder.flowerId);

            context.startActivity(intent);
            // This cast throws ClassCastException if the view's context is not an Activity.
            Activity activity= (Activity)context;
            // The fade is set right after startActivity so it applies to this switch, and finish
            // then closes the current screen.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            activity.finish();
        });
        holder.avatar.setColorFilter(MaterialColorPalette.getColor("200"));
    }


    @Override
    public RecyclerViewAdapter_Autor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.list_item_author_book, parent, false);
        item.setBackgroundResource(backgroundResId);
        return new ViewHolder(item);
    }
}
