package brirora.guitarsolohd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brirora.classicguitarhd.R;

import java.io.File;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorConfig;

@RunWith(RobolectricTestRunner.class)
public class GuitarSoloHDActivityTest {

	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
	ActivityController<GuitarSoloHDActivity> control;
	GuitarSoloHDActivity act;

	@Before
	public void servidor() throws Exception {
		ServidorConfig.arranca();
	}

	GuitarSoloHDActivity arranca(Intent intent) {
		control = Robolectric.buildActivity(GuitarSoloHDActivity.class, intent).setup().windowFocusChanged(true);
		return act = control.get();
	}

	GuitarSoloHDActivity arranca() {
		return arranca(new Intent(app, GuitarSoloHDActivity.class));
	}

	// Deja correr la app (hilos, temporizadores reales y el looper principal) hasta que se cumpla la condición
	boolean espera(long ms, BooleanSupplier hasta) {
		for (long fin = System.currentTimeMillis() + ms; System.currentTimeMillis() < fin; SystemClock.sleep(0)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (hasta.getAsBoolean()) return true;
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		return hasta.getAsBoolean();
	}

	void listo() {
		assertTrue(espera(8000, () -> act.touchEnabled && act.circlesReady && act.soundsReady));
	}

	boolean toca(int action, int x, int y) {
		return act.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	boolean sono(int raw) {
		return shadowOf(act.soundManager.sonidos).wasResourcePlayed(raw);
	}

	void menu(String fila) {
		act.findViewById(R.id.options).performClick();
		LinearLayout lista = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < lista.getChildCount(); i++) {
			if (((TextView) lista.getChildAt(i)).getText().toString().equals(fila)) {
				lista.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("sin " + fila);
	}

	boolean log(String etiqueta, String texto) {
		return ShadowLog.getLogsForTag(etiqueta).stream().anyMatch(l -> l.msg.contains(texto));
	}

	@Test
	public void j1_arranque() {
		arranca();
		View barra = act.findViewById(R.id.barrasuperior);
		assertEquals(act.getAdSize().getHeightInPixels(act), barra.getLayoutParams().height);
		assertTrue(barra.getLayoutParams().height > 0);
		assertEquals(View.VISIBLE, act.findViewById(R.id.splash_en_main).getVisibility());
		assertFalse(act.touchEnabled);
		listo();
		assertEquals(View.GONE, act.findViewById(R.id.splash_en_main).getVisibility());
		int[] pos = new int[2];
		act.imgguitarra.getLocationOnScreen(pos);
		int alto = act.imgguitarra.getHeight();
		assertEquals(pos[1] + (int) (56 * alto / 720f), act.círculos[0].y);
		assertEquals(act.imgguitarra.getWidth() / 8, act.círculos[31].ancho);
	}

	@Test
	public void j2_tocarZona() {
		arranca();
		listo();
		Circulo c = act.círculos[5];
		toca(MotionEvent.ACTION_DOWN, c.x + c.ancho / 2, c.y + c.alto / 2);
		assertTrue(sono(R.raw.a11d));
		assertEquals(1, act.stringAlphas[5]);
		assertTrue(espera(3000, () -> act.stringAlphas[5] != 1));
		c = act.círculos[20];
		toca(MotionEvent.ACTION_MOVE, c.x + 1, c.y + 1);
		toca(MotionEvent.ACTION_DOWN, 1, act.círculos[0].y - 1);
		for (int i = 0; i < 32; i++) assertNotEquals(1, act.stringAlphas[i]);
		assertFalse(sono(R.raw.a10csm));
	}
}
