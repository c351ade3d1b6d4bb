/*
 * Shows a grid of app entries, each with a name and an image loaded through Glide, and opens an
 * entry's URL with an ACTION_VIEW intent when its card is tapped. The activities build it with a
 * list, then swap its contents through resetAppList, which redraws every row.
 */
package dorsaza.dev.downloadaadhaarcard.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import dorsaza.dev.downloadaadhaarcard.R;
import dorsaza.dev.downloadaadhaarcard.parser.AppList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    ArrayList<AppList> appLists= new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;
    View view;

    /**
     * Keeps the given list by reference, so resetAppList and getItemCount work on the caller's own
     * list object.
     */
    public AppListAdapter(Context context,ArrayList<AppList> appLists) {
       this.context=context;
       this.appLists=appLists;
       layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view= layoutInflater.inflate(R.layout.splash_list_item, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Looks up the entry by position on each bind; until Glide finishes loading, the launcher
        // icon placeholder fills the image.
        holder.txtAppName.setText(appLists.get(position).getAppName());
        Glide.with(context)
                .load(appLists.get(position).getAppImage())
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.ivApp);
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }


    /**
     * Empties the held list, copies in the new entries, then reports a full data change because no
     * per-item range is tracked.
     */
    public void resetAppList(ArrayList<AppList> lstAppLists) {
        this.appLists.clear();
        this.appLists.addAll(lstAppLists);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtAppName;
        ImageView ivApp;
        CardView card_view;

        public ViewHolder(View itemView) {
            super(itemView);
            txtAppName = itemView.findViewById(R.id.txtName);
            txtAppName.invalidate();
            // Selecting and focusing the name lets it scroll when its layout uses marquee
            // ellipsizing.
            txtAppName.setSelected(true);
            txtAppName.requestFocus();
            txtAppName.invalidate();

            ivApp=itemView.findViewById(R.id.ivApp);
            card_view=itemView.findViewById(R.id.card_view);
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getAdapterPosition reads the row's position at click time, so the URL
                        // matches the entry bound now rather than the one bound when the holder
                        // was created.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(appLists.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException anfe) {
                        // Raised when no installed app can handle the URL.
                        Toast.makeText(context,"You don't have Google Play installed",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

}
