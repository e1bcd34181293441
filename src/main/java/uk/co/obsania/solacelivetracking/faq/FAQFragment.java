/*
 * Lists FAQ entries by title and reports taps to a listener. It fills the abstract hooks of the
 * generic list fragment: the shared adapter asks this class to create and bind rows, and rows read
 * from the inherited data list. A tap looks the entry up again by its current adapter position
 * before calling the callback set through setCallback.
 */
package uk.co.obsania.solacelivetracking.faq;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.faq.Faq;

public class FAQFragment extends RecyclerViewFragment<Faq, FAQFragment.ViewHolder> {
        /**
         * Delegates to the generic factory so the list ends up in the arguments that the base
         * onCreate reads.
         */
        public static FAQFragment newInstance(ArrayList<Faq> data) {
            return newInstance(new FAQFragment(), data);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            public ViewHolder(View itemView) {
                super(itemView);
                // The cast holds because onCreateViewHolder always passes a bare TextView as the
                // item view.
                this.textView = (TextView) itemView;
            }
        }

        /**
         * Optional listener; taps are ignored while it is null.
         */
        private FAQCallback callback = null;

        public FAQCallback getCallback() {
            return callback;
        }

        public void setCallback(FAQCallback callback) {
            this.callback = callback;
        }

        @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            return new ViewHolder(textView);
        }

        @Override public void onBindViewHolder(ViewHolder holder, int position) {
            Faq faq = this.data.get(position);

            TextView textView = holder.textView;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.CENTER);
            textView.setText(faq.getTitle());

            // Position is read at click time rather than captured at bind time, because rows are
            // reused and items may move; NO_POSITION means the row is no longer bound to an item.
            holder.itemView.setOnClickListener(clicked -> {
                FAQCallback callback = this.callback;
                int adapterPosition = holder.getAdapterPosition();
                if (callback != null && adapterPosition != RecyclerView.NO_POSITION) {
                    callback.didSelectFAQ(this.data.get(adapterPosition));
                }
            });
        }

        public interface FAQCallback {
            void didSelectFAQ(Faq faq);
        }
    }
