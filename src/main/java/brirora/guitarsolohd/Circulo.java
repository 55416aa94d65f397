package brirora.guitarsolohd;

/**
 * A touch zone: the rectangle x, y, ancho, alto. Left and top edges are in, right and bottom out,
 * so a point on an edge shared by two zones belongs to one. The fifth argument is not kept.
 */
public class Circulo {

	int x, y, ancho, alto;

	public Circulo(int x, int y, int ancho, int alto, int tipo) {
		this.x = x;
		this.y = y;
		this.ancho = ancho;
		this.alto = alto;
	}

	public boolean PuntoDentroCirculo(int px, int py) {
		return px >= x && px < x + ancho && py >= y && py < y + alto;
	}
}
