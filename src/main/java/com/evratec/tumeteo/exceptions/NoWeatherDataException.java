package com.evratec.tumeteo.exceptions;

/**
 * Excepcion lanzada para avisar de errores sobre los datos meteorológicos
 */
public class NoWeatherDataException extends Exception {

  private static final String ERROR_MESSAGE = "Error obteniendo información meteorológica";

  private static final long serialVersionUID = 8773955059100582424L;

  /**
   * Fixed message only; being checked, callers must catch or declare it.
   */
  public NoWeatherDataException() {
    super(ERROR_MESSAGE);
  }
}
