/*
 * Builds one card per position from four parallel lists, binding heading, content, image and
 * background colour from the same index. The lists are held as passed, not copied, so later
 * changes to them show once the caller notifies the adapter.
 */
package co.torvotro.asset.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.torvotro.asset.R;

import java.util.List;

/**
 * Home's status cards. The four lists are paired by position: heading, content, image resource
 * and the card's status colour.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders> {

    private Context context;
    private List<String> heading, content;
    private List<Integer> image, color;

    public RecyclerViewAdapter(Context context, List<String> heading, List<String> content, List<Integer> image, List<Integer> color) {
        this.context = context;
        this.heading = heading;
        this.content = content;
        this.image = image;
        this.color = color;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card, parent, false);
        return new RecyclerViewHolders(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        holder.header.setText(heading.get(position));
        holder.content.setText(content.get(position));
        // image holds drawable resource ids, while color holds colour values passed straight to
        // setBackgroundColor, not colour resource ids.
        holder.photo.setImageResource(image.get(position));
        holder.itemView.setBackgroundColor(color.get(position));
    }

    @Override
    public int getItemCount() {
        // The count comes from heading alone; content, image and color must be at least as long,
        // or get throws IndexOutOfBoundsException while binding.
        return heading.size();
    }
}
