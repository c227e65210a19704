package com.evratec.tumeteo.exceptions;

/**
 * Excepcion lanzada para avisar de errores al obtener los resultados de búsqueda de Twitters
 */
public class ErrorBuscandoTweetsException extends Exception {

  private static final String ERROR_MESSAGE = "Error buscando tweets";

  private static final long serialVersionUID = 8773955059100582424L;

  /**
   * Only constructor: every instance carries the same fixed message and no cause.
   */
  public ErrorBuscandoTweetsException() {
    super(ERROR_MESSAGE);
  }
}
