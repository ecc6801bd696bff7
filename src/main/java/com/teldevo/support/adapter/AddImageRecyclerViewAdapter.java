/*
 * Holds images picked from the device, up to three, followed by an "add" entry while fewer than
 * three are chosen, and binds each to a row with a delete button. Tapping the add entry either
 * asks for storage read permission or launches an image picker through the hosting Activity.
 * Chosen URIs come in through addImage. Bitmaps are decoded from the URIs while binding and cached
 * on each item. getItems hands back the chosen URIs without the add entry.
 */
package com.teldevo.support.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldevo.support.R;
import com.teldevo.support.bean.AddImage;
import com.teldevo.support.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class AddImageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Ordered rows. When the add entry is present it sits at the end, because every mutator
     * appends it there, and addImage relies on removing the last entry before appending.
     */
    private List<AddImage> pics = new ArrayList<>();

    /**
     * Starts with only the add entry, so the list is never shown empty.
     */
    public AddImageRecyclerViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        addPlusItem();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.dk__ticket_add_image, parent, false);
        return new AddImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only the final entry that is flagged as the add icon gets the add behaviour, and its
        // delete button is hidden.
        if (position == pics.size() - 1  && pics.get(position).isAddIcon()) {
            final AddImageViewHolder addImageViewHolder = ((AddImageViewHolder) holder);
            addImageViewHolder.dk__ticket_image_delete.setVisibility(View.GONE);
            addImageViewHolder.dk__ticket_image_added.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addImageFromAlbum();
                }
            });
            addImageViewHolder.dk__ticket_image_added.setImageResource(R.drawable.dk__ticket_image_add);
        } else {
            AddImageViewHolder addImageViewHolder = ((AddImageViewHolder) holder);
            // A recycled holder may still carry the add entry's click listener, so clicks on the
            // image are switched off for image rows.
            addImageViewHolder.dk__ticket_image_added.setClickable(false);
            addImageViewHolder.dk__ticket_image_delete.setVisibility(View.VISIBLE);
            addImageViewHolder.dk__ticket_image_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind time. deleteImageAndRefresh calls
                    // notifyDataSetChanged, which rebinds every row, so the captured positions
                    // stay current.
                    deleteImageAndRefresh(position);
                }
            });
            // Sets the placeholder first, because a recycled holder may still show another item's
            // bitmap while the URI is being decoded.
            addImageViewHolder.dk__ticket_image_added.setImageResource(R.drawable.dk__chat_default_image);
            if (pics.get(position).getBitmap() != null) {
                addImageViewHolder.dk__ticket_image_added.setImageBitmap(pics.get(position).getBitmap());
            } else if (pics.get(position).getUri() != null){
                final AddImage item = pics.get(position);
                // Decodes the URI through a callback. The context must be an Activity, because the
                // result is posted with runOnUiThread and views may only be changed on the UI
                // thread.
                BitmapUtils.getBitmapWithUri(context, item.getUri(), new BitmapUtils.BitmapCallBack() {
                    @Override
                    public void getSuccess(final Bitmap bitmap) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    // Caching the bitmap on the item lets later binds take the
                                    // direct path above.
                                    item.setBitmap(bitmap);
                                    // The holder may have been recycled for another row while
                                    // decoding, so the image is set only if the holder still shows
                                    // this same item object.
                                    int current = holder.getAdapterPosition();
                                    if (current >= 0 && current < pics.size() && pics.get(current) == item) {
                                        ((AddImageViewHolder) holder).dk__ticket_image_added.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }


    private void addPlusItem() {
        AddImage image = new AddImage();
        image.setAddIcon(true);
        pics.add(image);
    }

    /**
     * Without READ_EXTERNAL_STORAGE it only requests the permission, and the answer reaches the
     * Activity under request code 102; the picker is not opened on that tap. With the permission
     * it opens an image GET_CONTENT picker, whose result returns to the Activity under request
     * code 101.
     */
    public void addImageFromAlbum() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity)context,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    102);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            }
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Skips the launch when no app can handle the intent, which would otherwise throw
            // ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                ((Activity)context).startActivityForResult(intent, 101);
            }
        }
    }


    /**
     * Removes the row and restores the add entry where needed. Example: with [img, img, img],
     * deleting index 0 leaves two images; the last one is not the add entry and 2 < 3, so the add
     * entry is appended, giving [img, img, add]. Positions at or past the end are ignored.
     */
    private void deleteImageAndRefresh(int position) {
        if (pics.size() > position) {
            pics.remove(position);
            if (pics.size() == 0) {
                addPlusItem();
            } else if (pics.size() < 3 && !pics.get(pics.size()-1).isAddIcon()) {
                addPlusItem();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A URI already present, compared as strings, is ignored. Otherwise the trailing add entry is
     * dropped, the image is appended, and the add entry is re-added while there are fewer than
     * three entries. For example, the first image gives [img, add], and the third gives [img, img,
     * img] with no add entry.
     */
    public void addImage(Uri path) {
        for (AddImage image : pics) {
            if (!image.isAddIcon() && image.getUri().toString().equals(path.toString())) {
                return;
            }
        }
        pics.remove(pics.size()-1);
        AddImage image = new AddImage();
        image.setAddIcon(false);
        image.setUri(path);
        pics.add(image);
        if (pics.size() < 3) {
            addPlusItem();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pics.size();
    }

    /**
     * Holder for one row: the picked image view and its delete button.
     */
    private class AddImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView dk__ticket_image_added;
        private ImageView dk__ticket_image_delete;

        public AddImageViewHolder(View itemView) {
            super(itemView);
            dk__ticket_image_added = (ImageView) itemView.findViewById(R.id.dk__ticket_image_added);
            dk__ticket_image_delete = (ImageView) itemView.findViewById(R.id.dk__ticket_image_delete);
        }
    }

    /**
     * Returns a new list of the chosen URIs in display order, leaving out the add entry.
     */
    public List<Uri> getItems() {
        List<Uri> items = new ArrayList<>();
        for (AddImage image : pics) {
            if (!image.isAddIcon()) {
                items.add(image.getUri());
            }
        }
        return items;
    }
}
