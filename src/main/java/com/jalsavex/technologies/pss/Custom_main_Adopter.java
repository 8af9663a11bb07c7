/*
 * Turns each Main_Model into a card showing its bank name and address. Items are read straight
 * from the list the caller passes in, so changes the caller makes appear after a notify call. Taps
 * on any card go to one listener supplied through setClickListener, and the caller maps the tapped
 * view back to a position.
 */
package com.jalsavex.technologies.pss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class Custom_main_Adopter extends RecyclerView.Adapter {



    View.OnClickListener mClickListener;
    Context context;
    List<Main_Model> list;
    /**
     * Stores the caller's list reference, so the adapter and its owner share one list.
     */
    public Custom_main_Adopter(Context context,List<Main_Model> list) {
        this.list = list;
        this.context = context;
    }


    @Override
    public int getItemViewType(int position) {
        return position;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maincardview, parent, false);
        final RecyclerView.ViewHolder holder = new MyViewHolderActive(view);
        // Each new holder gets a listener that looks up mClickListener at tap time, so
        // setClickListener can come after creation but must come before the first tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mClickListener.onClick(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)  {
        // The position indexes the shared list directly, so it must stay in step with
        // getItemCount.
        Main_Model p = list.get(position);

        ((MyViewHolderActive) holder).bind(p);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Decodes the Base64 text to raw bytes, then asks BitmapFactory to decode the whole array;
     * BitmapFactory returns null if the bytes are not an image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public void setClickListener(View.OnClickListener callback) {
        mClickListener = callback;
    }


    /**
     * Finds the two TextViews once per created view, so bind only has to set their text.
     */
    private static class MyViewHolderActive extends RecyclerView.ViewHolder {
        TextView bankaddress, bankname;

        MyViewHolderActive(View itemView) {
            super(itemView);

            bankaddress = itemView.findViewById(R.id.txtbankaddress);
            bankname = itemView.findViewById(R.id.txtbankname);
        }

        void bind(Main_Model p) {
            bankname.setText(p.getBankname());
            bankaddress.setText(p.getBankaddress());
        }
    }


}
