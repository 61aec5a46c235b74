/*
 * Turns each ChatMessage into a row inflated from the layout resource given to the constructor,
 * whose root must be a LinearLayout holding a TextView with id msgr, or the casts fail. The
 * message's left flag picks both the row gravity and the bubble colour, so the two always agree.
 */
package co.torvotro.asset.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torvotro.asset.R;
import co.torvotro.asset.javaclases.ChatMessage;

/**
 * Chat rows: the user's own messages on the right in green, the admin's on the left in blue.
 */
public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {

    private int resource;

    public ChatArrayAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = getItem(position);
        // A row is inflated on every call, so no view state carries over from an earlier position.
        View row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        TextView text = (TextView) row.findViewById(R.id.msgr);
        text.setText(chatMessage.message);
        ((LinearLayout) row).setGravity(chatMessage.left ? Gravity.END : Gravity.START);
        text.setBackgroundColor(getContext().getResources().getColor(chatMessage.left ? R.color.green : R.color.logocolor));
        return row;
    }
}
