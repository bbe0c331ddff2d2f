package systems.welrinex.async.out;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import systems.welrinex.async.R;
import systems.welrinex.async.core.DeliveryRequestEntity;
import systems.welrinex.util.Time;

// Adapter del RecyclerView que muestra la lista de entregas
public class DeliveryListAdapter extends RecyclerView.Adapter<DeliveryListAdapter.DeliveryViewHolder> {

    private List<DeliveryRequestEntity> deliveries;

    Context ctx;

    // Interface para captar el evento clic y generar los llamados a las acciones determinadas.
    public interface RecyclerViewItemClickListener {
        void clickOnItem (DeliveryRequestEntity deliveryRequestEntity);
    }

    RecyclerViewItemClickListener recyclerViewItemClickListener;

    // class que coloca los eventos click
    public class DeliveryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView mName;
        public TextView mPreferredTime;
        public TextView mDetails;
        public TextView mIdentificator;
        public ImageView mSemaphoreIndicatorRed ;
        public ImageView mSemaphoreIndicatorYellow ;
        public ImageView mSemaphoreIndicatorGreen ;

        public DeliveryViewHolder(View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.name);
            mPreferredTime = itemView.findViewById(R.id.preferredTime);
            mDetails = itemView.findViewById(R.id.detail);
            mIdentificator = itemView.findViewById(R.id.identificator);
            mSemaphoreIndicatorRed = itemView.findViewById(R.id.indicatorMarkerRed);
            mSemaphoreIndicatorYellow = itemView.findViewById(R.id.indicatorMarkerYellow);
            mSemaphoreIndicatorGreen = itemView.findViewById(R.id.indicatorMarkeGreen);
            // se aplica el evento click
            itemView.setOnClickListener(this);
        }

        // class despues de realizar el evento click.
        @Override
        public void onClick(View view) {
            recyclerViewItemClickListener.clickOnItem(deliveries.get(getAdapterPosition()));
        }
    }

    // Constructor del mismo adapter.
    public DeliveryListAdapter(List<DeliveryRequestEntity> deliveries, RecyclerViewItemClickListener recyclerViewItemClickListener, Context ctx) {
        this.deliveries = deliveries;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
        this.ctx = ctx;
    }

    @Override
    public DeliveryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Se infla el layout delivery_item con el contexto del padre (RecyclerView), sin adjuntarlo.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_item, parent, false);
        return new DeliveryViewHolder(view);
    }

    // Se asignan los datos a los view que se crearon anteriormente
    @Override
    public void onBindViewHolder(DeliveryViewHolder holder, int position) {

        holder.mName.setText(deliveries.get(position).getName());
        holder.mPreferredTime.setText(deliveries.get(position).getTimePreferred()); // Segmento texto 1
        holder.mDetails.setText(deliveries.get(position).getDetailsSummary(ctx)); // Segmento texto 2
        holder.mIdentificator.setText(deliveries.get(position).getId());

        // objeto imageView que pertenece al viewHolder
        // agregar eleemnto al semaforo.
        // Obtengo la imagen principal.
        // setiar visibility visible del elemeneto.
        // A recycled row may still show another delivery's light, so all three start hidden.
        holder.mSemaphoreIndicatorRed.setVisibility(View.GONE);
        holder.mSemaphoreIndicatorYellow.setVisibility(View.GONE);
        holder.mSemaphoreIndicatorGreen.setVisibility(View.GONE);
        if ( Time.getSemaphoreMarkerColor(deliveries.get(position).getDateCreated(), deliveries.get(position).getTimePreferred())== 0) {
            holder.mSemaphoreIndicatorRed .setVisibility(View.VISIBLE);
        }
        if ( Time.getSemaphoreMarkerColor(deliveries.get(position).getDateCreated(), deliveries.get(position).getTimePreferred())== 60) {
            holder.mSemaphoreIndicatorYellow .setVisibility(View.VISIBLE);
        }
        if ( Time.getSemaphoreMarkerColor(deliveries.get(position).getDateCreated(), deliveries.get(position).getTimePreferred())== 120) {
            holder.mSemaphoreIndicatorGreen .setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return deliveries.size();
    }
}
