package com.evratec.tumeteo.exceptions;

/**
 * Excepcion lanzada para avisar de errores sobre conexion a internet
 */
public class NoInternetException extends Exception {

  private static final String ERROR_MESSAGE = "No se ha podido realizar la conexión";

  private static final long serialVersionUID = 8773955059100582424L;

  /**
   * Takes no cause or detail, so every instance reports this same message.
   */
  public NoInternetException() {
    super(ERROR_MESSAGE);
  }
}
