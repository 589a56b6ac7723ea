package app.concurrent;

/**
 * @param <ResultType> Task运行结束后的数值返回类型
 */
public abstract class TaskBase<ResultType> {
}
