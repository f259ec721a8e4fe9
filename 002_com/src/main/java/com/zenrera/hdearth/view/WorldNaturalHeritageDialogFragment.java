package com.zenrera.hdearth.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of a feature tapped on one of the globe's thematic overlays (world natural heritage,
 * geological relics, fossil sites, prehistoric life). The page sends the feature as a JSON object
 * {name, description, images[]}; text that is not JSON is shown as the name alone.
 */
public class WorldNaturalHeritageDialogFragment extends DialogFragment {
    private static final String ARG_DATA = "data";
    private static final String ARG_CATEGORY = "category";

    public static WorldNaturalHeritageDialogFragment newInstance(String data) {
        return create(data, "世界自然遗产");
    }

    public static WorldNaturalHeritageDialogFragment newGeologicalRelicInstance(String data) {
        return create(data, "地质遗迹");
    }

    public static WorldNaturalHeritageDialogFragment newFossilSiteInstance(String data) {
        return create(data, "化石产地");
    }

    public static WorldNaturalHeritageDialogFragment newPrehistoricLifeInstance(String data) {
        return create(data, "史前生命");
    }

    private static WorldNaturalHeritageDialogFragment create(String data, String category) {
        WorldNaturalHeritageDialogFragment fragment = new WorldNaturalHeritageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data);
        args.putString(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_world_natural_heritage, container, false);
        String data = getArguments().getString(ARG_DATA, "");
        JSONObject feature = null;
        try {
            feature = new JSONObject(data);
        } catch (Exception ignored) {
            // 不是 JSON 时整段作为名称
        }
        List<String> images = new ArrayList<>();
        JSONArray array = feature == null ? null : feature.optJSONArray("images");
        for (int i = 0; array != null && i < array.length(); i++) {
            images.add(array.optString(i));
        }
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(getArguments().getString(ARG_CATEGORY));
        ((TextView) view.findViewById(R.id.titleTextView)).setText(feature == null ? data : feature.optString("name"));
        ((TextView) view.findViewById(R.id.descriptionTextView)).setText(feature == null ? "" : feature.optString("description"));
        RecyclerView rv_images = view.findViewById(R.id.rv_images);
        rv_images.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        rv_images.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv_images.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zryc_image, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView iv_img = holder.itemView.findViewById(R.id.iv_img);
                Glide.with(iv_img).load(images.get(position)).into(iv_img);
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        });
        view.findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());
        return view;
    }
}
