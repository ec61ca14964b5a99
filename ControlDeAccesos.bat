@echo off
rem Arranca el programa con las DLL del lector (carpeta dll) en java.library.path
java -Djava.library.path=dll/ -jar ControlDeAccesos.jar %*
