@echo off
rem Starts the program in bin beside this file, its working directory, without a console window.
cd /d "%~dp0bin"
start "" javaw -jar s12sync.jar
