package net.belvalio.gozer;

/**
 * The result of a <tt>GozerFilter</tt>
 */
public final class GozerFilterResult {
  private final Object result;
  private final ExecutionStatus status;
  /**
   * The only mutable field; GozerFilter.run sets it only on FAILED results.
   */
  private Throwable exception;

  public GozerFilterResult(Object result, ExecutionStatus status) {
    this.result = result;
    this.status = status;
  }

  public GozerFilterResult(ExecutionStatus status) {
    this.result = null;
    this.status = status;
  }

  /**
   * With no arguments the status is DISABLED with no result. FilterProcessor then returns null and
   * records no summary.
   */
  public GozerFilterResult() {
    this.result = null;
    this.status = ExecutionStatus.DISABLED;
  }

  /**
   * @return The result of the filter's execution
   */
  public Object getResult() {
    return result;
  }

  /**
   * @return The ExecutionStatus of the filter that completed execution
   */
  public ExecutionStatus getStatus() {
    return status;
  }

  /**
   * @return The exception, should be set if an exception is encountered
   */
  public Throwable getException() {
    return exception;
  }

  /**
   * @param exception exception, should be set if an exception is encountered
   */
  public void setException(Throwable exception) {
    this.exception = exception;
  }
}
