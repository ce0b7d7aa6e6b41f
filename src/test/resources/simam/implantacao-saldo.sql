-- Balances of entidade {E} at the end of {YA}, implanted for exercise {Y}: an open parcel launched
-- in June (11) and a parcel inscribed in dívida ativa in September (12). Ids are {B}+n.
INSERT INTO tribguiarecolhimento (idkey, entidade, exercicio, guiarecolhimento, descricao, constituinopagamento, fundamentolegal) VALUES ({B} + 1, {E}, {YA}, 1, 'IPTU', 'N', {FUNDAMENTO});
INSERT INTO tribdebito (iddebito, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, formacorrecao, datainclusao, datacontabilizacao, constituido, parcelado, reparcelado) VALUES
  ({B} + 11, {E}, {YA}, 1, {B}, 1, 11, {B}, DATE '{YA}-06-10', DATE '{YA}-06-10', 'S', 'N', 'N'),
  ({B} + 12, {E}, {YA}, 1, {B}, 1, 12, {B}, DATE '{YA}-02-10', DATE '{YA}-02-10', 'S', 'N', 'N');
INSERT INTO tribdebitoparcela (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, situacaodebito, situacaolegal, datalancamento, datavencimento, datasituacao, datadividaativa) VALUES
  ({E}, {YA}, 1, {B}, 1, 11, 1, {B}, 0, DATE '{YA}-06-10', DATE '{YA}-07-10', DATE '{YA}-06-10', NULL),
  ({E}, {YA}, 1, {B}, 1, 12, 1, {B}, 1, DATE '{YA}-02-10', DATE '{YA}-03-10', DATE '{YA}-09-01', DATE '{YA}-09-01');
INSERT INTO tribdebitoparcelareceita (iddebitoparcelareceita, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, receita, valor, valororiginal) VALUES
  ({B} + 11, {E}, {YA}, 1, {B}, 1, 11, 1, 'IPTU', 120.00, 120.00),
  ({B} + 12, {E}, {YA}, 1, {B}, 1, 12, 1, 'IPTU', 300.00, 300.00);
