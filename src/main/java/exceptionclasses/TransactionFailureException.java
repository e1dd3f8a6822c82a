package exceptionclasses;

/**
 * Thrown when a step of the bootload sequence cannot be completed.
 */
public class TransactionFailureException extends Exception
{

    public TransactionFailureException(String message)
    {
        super(message);
    }

}
