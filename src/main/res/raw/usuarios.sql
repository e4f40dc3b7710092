create table if not exists usuarios_tbl (
id_usuarios integer primary key autoincrement,
login text,
senha text,
telefone text,
digito text
);
