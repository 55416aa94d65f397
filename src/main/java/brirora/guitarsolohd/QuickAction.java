package brirora.guitarsolohd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup list of ActionItems, opened under its anchor. Tapping a row closes the popup and reports
 * the row to OnActionItemClickListener.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	final PopupWindow ventana;
	final LinearLayout lista;
	OnActionItemClickListener listenerItem;
	OnDismissListener listenerCierre;

	public QuickAction(Context contexto, int orientacion) {
		lista = new LinearLayout(contexto);
		lista.setOrientation(orientacion);
		lista.setBackgroundColor(0xFF333333);
		ventana = new PopupWindow(lista, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ventana.setOnDismissListener(() -> {
			if (listenerCierre != null) listenerCierre.onDismiss();
		});
	}

	public void addActionItem(final ActionItem item) {
		final int pos = lista.getChildCount();
		TextView fila = new TextView(lista.getContext());
		fila.setText(item.title);
		fila.setTextColor(0xFFFFFFFF);
		fila.setPadding(24, 16, 24, 16);
		fila.setCompoundDrawablePadding(16);
		fila.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		fila.setOnClickListener(v -> {
			ventana.dismiss();
			if (listenerItem != null) listenerItem.onItemClick(QuickAction.this, pos, item.actionId);
		});
		lista.addView(fila);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		listenerItem = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		listenerCierre = listener;
	}

	public void show(View ancla) {
		ventana.showAsDropDown(ancla);
	}
}
