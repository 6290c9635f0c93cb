package in.co.garsaren.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.co.garsaren.R;

import java.util.List;

/**
 * Adapter for a list of HomeModel rows. Each row click is passed to the HomeListener as the row's
 * tag.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

    private List<HomeModel> list;
    private HomeListener listener;
    public boolean otherVisible = false;

    // Constructor to initialize data
    public HomeAdapter(List<HomeModel> list, HomeListener listener) {
        this.list = list;
        this.listener = listener;
    }

    // Holds the views for each item
    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title, sub_titel;
        ImageView itemimage, iv_arrow;

        public MyViewHolder(View view) {
            super(view);
            // Initialize TextViews and ImageViews
            title = view.findViewById(R.id.title);
            sub_titel = view.findViewById(R.id.sub_titel);
            itemimage = view.findViewById(R.id.itemimage);
            iv_arrow = view.findViewById(R.id.iv_arrow);
        }

        // Helper method to bind data to the views
        public void bind(HomeModel item, HomeListener listener){
            // Set text for title and subtitle
            title.setText(item.getTitle());
            sub_titel.setText(item.getSub_title());

            // Set image resource
            itemimage.setImageResource(item.getResId());

            // Set click listener for the item
            itemView.setOnClickListener(view -> {
                // Only the "Other" row toggles. The open/closed state is kept in the model, not
                // the holder: open turns the arrow 90 degrees, closed sets it back to 0.
                if("Other".equals(item.getTag())){
                    if(item.isVisibility()){
                        iv_arrow.setRotation(0);
                        item.setVisibility(false);
                    }else{
                        item.setVisibility(true);
                        iv_arrow.setRotation(90);
                    }
                }
                // Every row reports its tag, including "Other". The toggle runs first, so the
                // listener sees the updated visibility flag.
                listener.onItemClick(item.getTag());
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        // Inflate the custom layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.customlistview, viewGroup,false);
        // Return a new MyViewHolder
        return new MyViewHolder(v);
    }

    /**
     * bind() never resets the arrow rotation. Holders are kept out of the recycle pool, so a
     * rotated arrow stays with its own row.
     */
    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // Set the recyclable status to false
        myViewHolder.setIsRecyclable(false);
        // Get the current item and bind it to the views
        HomeModel homeModel = list.get(i);
        myViewHolder.bind(homeModel, listener);
    }

    @Override
    public int getItemCount() {
        // Return the size of the dataset
        return list.size();
    }

    /**
     * Receives the tag of the clicked row.
     */
    public interface HomeListener{
        void onItemClick(String tag);
    }

}
