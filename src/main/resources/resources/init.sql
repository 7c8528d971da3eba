CREATE TABLE z_changelogs (
    LogID int IDENTITY(1,1) PRIMARY KEY,
    LogTime datetime NOT NULL DEFAULT GETDATE(),
    TableName varchar(50) NOT NULL,
    InsOrUpd varchar(10),
    StrKey1 varchar(50),
    StrKey2 varchar(50),
    IntKey1 int
)
