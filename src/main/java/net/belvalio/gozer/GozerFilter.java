package net.belvalio.gozer;

import com.google.inject.Inject;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolProperties;

import net.belvalio.gozer.config.GozerCoreConfig;
import net.belvalio.gozer.context.RequestContext;

/**
 * By default filters are wrapped in Hystrix.
 */
public abstract class GozerFilter extends HystrixCommand<GozerFilterResult> implements IGozerFilter {
  /**
   * The RequestContext the filter can attach context values to.
   */
  protected RequestContext ctx;

  @Inject
  public GozerFilter(GozerCoreConfig config) {
    // All filters share one Hystrix group key, so they share one thread pool. Its defaults take
    // effect when the pool is first created. The timeout is in milliseconds from config.
    super(Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey("Gozer::Filter::Group"))
      .andThreadPoolPropertiesDefaults(HystrixThreadPoolProperties.Setter()
        .withCoreSize(config.getFilterThreadPoolSize())
        .withMaxQueueSize(config.getFilterQueueSize())
        .withQueueSizeRejectionThreshold(config.getFilterQueueRejection()))
          .andCommandPropertiesDefaults(HystrixCommandProperties.Setter()
            .withExecutionTimeoutInMilliseconds(config.getFilterTimeout()))
              );
  }
  /**
   * The method you should implement for your filter
   * @return The object however you must cast to the specified type in GozerFilterResult if needed, else null will be returned.
   */
  public abstract Object runFilter();

  @Override
  public GozerFilterResult run(){
    GozerFilterResult filterResult;
    try {
      Object res = runFilter();
      filterResult = new GozerFilterResult(res, ExecutionStatus.SUCCESS);
    } catch (Throwable e) {
      filterResult = new GozerFilterResult(ExecutionStatus.FAILED);
      filterResult.setException(e);
    }
    return filterResult;
  }

  @Override
  public void setRequestCtx(RequestContext ctx) {
    // Must be set before run or execute, since runFilter reads ctx.
    this.ctx = ctx;
  }
}
