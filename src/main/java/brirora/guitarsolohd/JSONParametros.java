package brirora.guitarsolohd;

/**
 * The ad configuration in the "mensaje" object of the config server's reply, read by Gson.
 */
public class JSONParametros {

	String tiempoSinAnuncios, tiempoSinAnunciosFinal, tiempoSinAnunciosInicial;
	String primeraRed, segundaRed, terceraRed;
	String primeraRedFinal, segundaRedFinal, terceraRedFinal;
	String siAnuncioHome, siAnuncioFinal;
	String urlImagenCross, urlCrossGP;

	public String dameTiempoSinAnuncios() { return tiempoSinAnuncios; }

	public String dameTiempoSinAnunciosFinal() { return tiempoSinAnunciosFinal; }

	public String dameTiempoSinAnunciosInicial() { return tiempoSinAnunciosInicial; }

	public String damePrimeraRed() { return primeraRed; }

	public String dameSegundaRed() { return segundaRed; }

	public String dameTerceraRed() { return terceraRed; }

	public String damePrimeraRedFinal() { return primeraRedFinal; }

	public String dameSegundaRedFinal() { return segundaRedFinal; }

	public String dameTerceraRedFinal() { return terceraRedFinal; }

	public String dameSiAnuncioHome() { return siAnuncioHome; }

	public String dameSiAnuncioFinal() { return siAnuncioFinal; }

	public String dameUrlImagenCross() { return urlImagenCross; }

	public String dameUrlCrossGP() { return urlCrossGP; }
}
