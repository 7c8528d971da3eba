-- STAND-IN data for the SQL Server stand-in (TdsServer): the POS tables and the columns that the
-- program's queries name, spelled as the code spells them, and no rows.
CREATE TABLE B_Category (Lbcode varchar(20) PRIMARY KEY, Lbname nvarchar(50), Parentcode varchar(20), letime datetime);
CREATE TABLE Goods (Cpcode varchar(30) PRIMARY KEY, Lbcode varchar(20), Pm nvarchar(100), leTime datetime);
CREATE TABLE L_Stocks (AutoId int IDENTITY(1,1) PRIMARY KEY, Ckcode varchar(20), Cpcode varchar(30), Kcsl decimal(18,3));
CREATE TABLE Store (Ckcode varchar(20) PRIMARY KEY, Name nvarchar(50));
CREATE TABLE BL_WholeSale (Foli varchar(30) PRIMARY KEY, crtime datetime, Jhdate datetime, Posid varchar(10), khcode varchar(20));
CREATE TABLE DT_WholeSale (Foli varchar(30), Cpcode varchar(30));
CREATE TABLE L_BillAdinfo (Foli varchar(30), AdTime datetime, Sxyn varchar(1));
CREATE TABLE Posname (Posid varchar(10) PRIMARY KEY, Code varchar(20), Name nvarchar(50), PosCkSet varchar(20));
CREATE TABLE B_business (khcode varchar(20) PRIMARY KEY, Name nvarchar(50));
CREATE TABLE L_VcToPay (Foli varchar(30));
CREATE TABLE allSaleBill (foli varchar(30) PRIMARY KEY, xstime datetime, Posid varchar(10), Userid varchar(20));
CREATE TABLE allSaleItem (FOLI varchar(30), Cpcode varchar(30));
CREATE TABLE allSalePay (foli varchar(30), PayMode varchar(10));
CREATE TABLE B_Paymode (CODE varchar(10) PRIMARY KEY, Name nvarchar(50));
CREATE TABLE Operator (Rycode varchar(20) PRIMARY KEY, Ryname nvarchar(50));
