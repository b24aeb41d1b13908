package io.sentry;

/** Callback bound to a tracer, implementing SpanFinishedCallback and ScopeCallback. */
public final class TracerCallback implements SpanFinishedCallback, ScopeCallback {

  public final SentryTracer tracer;

  /**
   * There is no kind; the interface method invoked decides whether
   * SentryTracer.addFinishedSpan or SentryTracer.removeFromScope runs.
   */
  public TracerCallback(SentryTracer tracer) {
    this.tracer = tracer;
  }

  @Override
  public void execute(Span span) {
    SentryTracer.addFinishedSpan(tracer, span);
  }

  @Override
  public void run(IScope scope) {
    SentryTracer.removeFromScope(tracer, scope);
  }
}
