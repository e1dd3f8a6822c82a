package commands;

import exceptionclasses.TransactionFailureException;

/**
 * A unit of work run by the MVController against a data model.
 */
public interface ICommand<T>
{

    public void setDataModel(T dataModel);

    public T getDataModel();

    public void execute() throws TransactionFailureException;

}
