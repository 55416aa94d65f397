// Replacement for the notification library (not served by any registry here): when an event's alarm
// fires, posts its notification, which opens the app's activity with "notification_title", and
// schedules a repeatable event again its days later.
package brirora.lib.notificaciones;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;

/**
 * Builds everything from the alarm intent's extras, and the "id" extra is both the notification id
 * and the PendingIntent request code, so a later alarm with the same id replaces the earlier
 * notification and its extras.
 */
public class NotificacionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context contexto, Intent datos) {
		int id = datos.getIntExtra("id", 0);
		String titulo = datos.getStringExtra("titulo");
		Uri sonido = Uri.parse("android.resource://" + contexto.getPackageName() + "/" + datos.getIntExtra("sonido", 0));
		NotificationChannel canal = new NotificationChannel("notificaciones", "Notificaciones", NotificationManager.IMPORTANCE_DEFAULT);
		canal.setSound(sonido, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
		NotificationManager gestor = contexto.getSystemService(NotificationManager.class);
		gestor.createNotificationChannel(canal);

		Intent abrir = new Intent().setClassName(contexto, datos.getStringExtra("actividad"))
				.putExtra("notification_title", titulo)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Notification notificacion = new Notification.Builder(contexto, canal.getId())
				.setContentTitle(titulo)
				.setContentText(datos.getStringExtra("descripcion"))
				.setSmallIcon(datos.getIntExtra("icono", 0))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(contexto, id, abrir,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		gestor.notify(id, notificacion);

		if (datos.getBooleanExtra("repetible", false)) {
			NotificacionHelper.programa(contexto, datos, System.currentTimeMillis() + datos.getIntExtra("dias", 0) * NotificacionHelper.DIA);
		}
	}
}
