// Replacement for the notification library (not served by any registry here): a reminder that falls
// due after dias days without use.
package brirora.lib.notificaciones;

public class NotificacionEvento {
	final String titulo, descripcion;
	final int dias;
	int icono;
	boolean repetible;

	public NotificacionEvento(String titulo, String descripcion, int dias) {
		this.titulo = titulo;
		this.descripcion = descripcion;
		this.dias = dias;
	}

	public NotificacionEvento setIconoDentroNotificacion(int icono) {
		this.icono = icono;
		return this;
	}

	public NotificacionEvento setRepetible(boolean repetible) {
		this.repetible = repetible;
		return this;
	}
}
