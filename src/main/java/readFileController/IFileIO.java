package readFileController;

import exceptionclasses.TransactionFailureException;

import java.io.File;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

/**
 * Reads a program file into the memory model set last.
 */
public interface IFileIO
{

    public void setMemoryModel(MemoryModel memoryModel);

    public void setMemoryModel(MCU32MemoryModel memoryModel);

    public File fopen(String fileName) throws TransactionFailureException;

    public void fread(File file) throws TransactionFailureException;

}
